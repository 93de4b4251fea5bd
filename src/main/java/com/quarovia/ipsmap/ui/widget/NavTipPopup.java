/*
 * Non-focusable popup at the bottom of the screen that shows either a distance hint or a continue
 * button. It also holds a volume checkbox and a close area. setHint and showContinueButton each
 * show one of the two texts and hide the other. The checkbox reports through VolumeCheckListener
 * to the caller's VolumeListener.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.SpanUtils;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * 导航bottom窗口
 */

public class NavTipPopup {

    private Context context;
    private View contentView;
    private TextView hintText;
    private TextView continueText;
    private CheckBox volumeCheckBox;
    private PopupWindow popupWindow;

    public interface VolumeListener {
        void onVolumeChanged(boolean isOn);
    }

    public NavTipPopup(Context context, VolumeListener volumeListener,
                       View.OnClickListener mClick,
                       View.OnClickListener mContinueClick) {

        this.context=context;

        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_bottom, null);

        hintText=(TextView)contentView.findViewById(R.id.tv_hint);
        continueText=(TextView) contentView.findViewById(R.id.tv_continue);
        volumeCheckBox=(CheckBox) contentView.findViewById(R.id.cb_volume);

        //宽度为屏幕宽度减去32dp
        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context,32), DensityUtils.dp2px(context,60), false);

        contentView.findViewById(R.id.ll_close).setOnClickListener(mClick);
        continueText.setOnClickListener(mContinueClick);
        volumeCheckBox.setOnCheckedChangeListener(VolumeCheckListener.create(volumeListener));

        popupWindow.setOutsideTouchable(false);

        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    public void setHint(String dis){
        // A non-empty hint is highlighted from just after 余 up to 米: in 剩余120米 the start index is
        // 2 and the end index is 5, bracketing 120.
        if(!dis.isEmpty()){
            hintText.setText(SpanUtils.highlight(context,dis,dis.indexOf("余")+1,dis.indexOf("米"), R.color.ipsmap_white,18));
        }else{
            hintText.setText("");
        }

        continueText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
    }

    public void showContinueButton(){

        continueText.setVisibility(View.VISIBLE);

        hintText.setVisibility(View.GONE);
    }

    /**
     * Shown at the bottom of the anchor's window; a call while it is already showing does nothing.
     */
    public void show(View anchor){
        if(!popupWindow.isShowing()){
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss(){
        if(popupWindow!= null && popupWindow.isShowing()){

            // The hint is cleared, so the next show has no old distance unless setHint is called
            // again.
            hintText.setText("");
            popupWindow.dismiss();
        }
    }
}
