/*
 * Shows a full-screen, focusable popup holding a compass view and an exit button, and recolours
 * the status bar while it is up. show() records a mode and displays the popup only when the host
 * Activity has window focus. dismiss() restores a status bar colour chosen by that mode.
 * updateCompass() passes new readings to the compass only while the popup is visible. The Context
 * must be an Activity, since show and dismiss cast it.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.L;

import java.util.List;

public class CompassVerifyDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View rootView;
    private boolean verified = false;
    private Button exitButton;
    private CompassView compassView;
    private LinearLayout verifyLayout;
    private int mode;
    public CompassVerifyDialog(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_vertify_compass, null);
        verifyLayout = (LinearLayout) rootView.findViewById(R.id.ll_verifyCompass);
        compassView = (CompassView)rootView.findViewById(R.id.compas_view);
        exitButton = (Button) rootView.findViewById(R.id.bt_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        int screenHeight = DensityUtils.getScreenHeight(context);
        int screenWidth = DensityUtils.getScreenWidth(context);

        // The popup covers the whole screen and is focusable, so it takes input until it is
        // dismissed.
        popupWindow = new PopupWindow(rootView, screenWidth, screenHeight, true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);

    }

    public void show(View parent, int mode) {
        try {
            this.mode = mode;
            if (popupWindow != null && !popupWindow.isShowing() && parent != null) {
                // Without window focus the call returns quietly and the popup stays hidden; a
                // BadTokenException from a window that is going away is caught and logged instead.
                if(((Activity) context).hasWindowFocus()) {
                    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    StatusBarUtils.setStatusBarColor((Activity) context,context.getResources().getColor(R.color.ipsmap_tvBlack2));
                }
            }
        }catch (WindowManager.BadTokenException e){
            L.e("发现异常",e.toString());
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Modes 0, 1 and 7 restore the dark primary colour and every other mode the
            // translucent one, using the mode last passed to show().
            if(mode == 0 || mode == 1 || mode == 7)
                StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
            else
                StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryTranslucent));
            popupWindow.dismiss();
        }
    }

    public void updateCompass(float sensorDegree, float gyroDegree, List<Integer> sensors) {
        // Readings that arrive while the popup is hidden are dropped, not stored.
        if (popupWindow != null && popupWindow.isShowing()) {
            compassView.setSouth(sensorDegree, gyroDegree, sensors);
            compassView.invalidate();
        }
    }
}
