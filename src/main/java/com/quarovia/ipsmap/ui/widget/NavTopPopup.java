/*
 * Shows turn-by-turn guidance in a full-width popup pinned to the top of the screen. It holds the
 * instruction text, a direction icon picked by matching phrases in that text, a floor hint line
 * and an optional elevator image loaded with Glide. setNavStep keeps the previous step so that an
 * empty note or subtype falls back to what was shown before. showAtTop and hide also recolor the
 * status bar by casting the context to Activity, so the popup must be built from an Activity.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.service.GuideStep;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.DensityUtils;

public class NavTopPopup {
   private Context context;
   private PopupWindow popupWindow;
   private View contentView;
   private TextView hintText;
   private ImageView directionIcon;
   private TextView floorText;
   private ImageView elevatorIcon;
   /**
    * Step from the previous setNavStep call, used for the note and subtype fallbacks; null until
    * the first call.
    */
   private GuideStep lastStep;


    public NavTopPopup(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_top, null);
        hintText = (TextView) contentView.findViewById(R.id.tv_hint);
        directionIcon = (ImageView) contentView.findViewById(R.id.iv_hint);
        elevatorIcon = (ImageView) contentView.findViewById(R.id.iv_elevator);
        floorText = (TextView) contentView.findViewById(R.id.tv_hint_floor);
        // Not focusable and not outside-touchable.
        popupWindow = new PopupWindow(contentView,
                DensityUtils.getScreenWidth(context),
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    public void setElevatorVisible(boolean visible) {
        if (visible) {
            elevatorIcon.setVisibility(View.VISIBLE);
        } else {
            elevatorIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is left unchanged, so callers pair this with setElevatorVisible; SOURCE caches
     * the downloaded original on disk.
     */
    public void loadElevatorImage(String url) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(elevatorIcon);
    }

    public void setNavStep(GuideStep step) {
        // 没有提示语时沿用当前显示的提示
        String stepnote = step.getStepNote();
        // An empty note keeps the text already on screen, unless both steps carry floors with
        // different floornumber. For example, last step on floor 1 and this one on floor 2 with no
        // note gives the generic walk-along-the-route hint.
        if (TextUtils.isEmpty(stepnote)) {
            stepnote = hintText.getText().toString();
            if (lastStep != null && lastStep.getFloor() != null && step.getFloor() != null) {
                if (lastStep.getFloor().floornumber != step.getFloor().floornumber) {
                    // 楼层已切换，旧提示不再适用
                    stepnote = "请沿路线行走";
                }
            }
        }
        // Catches the case where the on-screen text was empty too, so the hint is never blank.
        if (TextUtils.isEmpty(stepnote)) {
            stepnote = "请沿路线行走";
        }
        hintText.setText(stepnote);

        // 上下楼时的不同形式
        String subtype = step.getSubtype();
        // Inherits the previous subtype, so a follow-up step with no subtype after an up/down step
        // still picks the elevator, escalator or stair icon.
        if (TextUtils.isEmpty(subtype) && lastStep != null && !TextUtils.isEmpty(lastStep.getSubtype())) {
            subtype = lastStep.getSubtype();
        }

        directionIcon.setVisibility(View.VISIBLE);
        // Branch order decides the icon. Up/down phrases only count with a known subtype. Left
        // turns are tested before right turns and straight ahead, so "请左转后直行" shows the left icon.
        // Text matching nothing hides the icon.
        if ((stepnote.contains("请上") || stepnote.contains("请下"))
                && subtype != null && subtype.equals("elevator")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_elevator);
        } else if ((stepnote.contains("请上") || stepnote.contains("请下"))
                && subtype != null && subtype.equals("escalator")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_escalator);
        } else if ((stepnote.contains("请上") || stepnote.contains("请下"))
                && subtype != null && subtype.equals("stair")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_stair);
        } else if (stepnote.contains("左转")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_left);
        } else if (stepnote.contains("向左前方行走")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_straight_left);
        } else if (stepnote.contains("向左后方行走")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_left_behind);
        } else if (stepnote.contains("右转")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_right);
        } else if (stepnote.contains("向右后方行走")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_right_behind);
        } else if (stepnote.contains("向右前方行走")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_straight_right);
        } else if (stepnote.contains("请直行")) {
            directionIcon.setImageResource(R.drawable.ipsmap_ico_direction_straight);
        } else {
            directionIcon.setVisibility(View.GONE);
        }

        // Stored only after the fallbacks, so they always compare against the step before this
        // one.
        lastStep = step;
    }

    public void setFloorHint(String text) {
        // 文字太长要折行
        if (text.length() > 20 && text.contains("目的地")) {
            text = text.replaceFirst("目的地", "\n目的地");
        }
        floorText.setText(text);
    }

    public void showAtTop(View parent) {
        // The guard keeps a second call from showing the popup again or recoloring the status bar.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent,
                    Gravity.TOP, 0, 0);
            // 设置状态栏颜色
            StatusBarUtils.setColor((Activity)context, context.getResources().getColor(R.color.ipsmap_colorPrimaryTranslucent));
        }
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Resets the texts so the next show starts from the generic hint, not the last step's
            // note.
            hintText.setText("请沿路线行走");
            floorText.setText("");
            popupWindow.dismiss();
            StatusBarUtils.setColor((Activity)context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
        }
    }

}
