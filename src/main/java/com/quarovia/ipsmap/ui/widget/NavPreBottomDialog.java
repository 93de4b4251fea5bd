package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

/**
 * Bottom bar of the route preview: distance, walking time, the cross-floor mode (shown when the
 * route changes floor: by elevator, or by stairs and escalators; a tap switches it), the
 * "from my location" note and the start-navigation button (enabled once a route is ready).
 */
public class NavPreBottomDialog {
    private final PopupWindow popupWindow;
    private final TextView distanceText, timeText, crossFloorText, forYouText, startButton;

    public NavPreBottomDialog(Context context, View.OnClickListener startNavClick, View.OnClickListener crossFloorClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_pre_bottom, null);
        distanceText = (TextView) view.findViewById(R.id.tv_distance);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        crossFloorText = (TextView) view.findViewById(R.id.tv_cross_floor);
        forYouText = (TextView) view.findViewById(R.id.tv_for_you);
        startButton = (TextView) view.findViewById(R.id.tv_start_nav);
        startButton.setOnClickListener(startNavClick);
        crossFloorText.setOnClickListener(crossFloorClick);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
        setRouteReady(false);
    }

    public void setRouteReady(boolean ready) {
        startButton.setEnabled(ready);
        if (!ready) {
            distanceText.setText("");
            timeText.setText("");
            crossFloorText.setVisibility(View.GONE);
        }
    }

    /** stairsAndEscalators: the route changes floor by stairs or escalators, else by elevator */
    public void setCrossFloorMode(boolean stairsAndEscalators) {
        crossFloorText.setText(stairsAndEscalators ? R.string.ipsmap_by_stairs : R.string.ipsmap_by_elevator);
        crossFloorText.setVisibility(View.VISIBLE);
    }

    public void setDistanceText(String text) {
        distanceText.setText(text);
    }

    public void setTimeText(String text) {
        timeText.setText(text);
    }

    /** shows (fading in) or hides the note that the route starts from the user's location */
    public void showForYouNavAddressAnimation(boolean show) {
        forYouText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            forYouText.setAlpha(0f);
            forYouText.animate().alpha(1f).setDuration(300).start();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show(View parent) {
        if (!popupWindow.isShowing()) popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }
}
