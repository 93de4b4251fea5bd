/*
 * Top bar of the route preview, shown as a PopupWindow across the full screen width. The
 * constructor wires the three click handlers the caller passes in; setters fill the start box's
 * two lines and the target box. show and hide may be called repeatedly, since each checks whether
 * the popup is already showing.
 */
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
 * Top bar of the route preview: the start and target boxes (a tap searches for that end) and back.
 */
public class NavPreTopDialog {
    private final PopupWindow popupWindow;
    private final TextView startText, startDetailText, targetText;

    public NavPreTopDialog(Context context, View.OnClickListener backClick, View.OnClickListener startClick, View.OnClickListener targetClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_pre_top, null);
        startText = (TextView) view.findViewById(R.id.tv_start);
        startDetailText = (TextView) view.findViewById(R.id.tv_start_detail);
        targetText = (TextView) view.findViewById(R.id.tv_target);
        view.findViewById(R.id.iv_back).setOnClickListener(backClick);
        startText.setOnClickListener(startClick);
        targetText.setOnClickListener(targetClick);
        // The final false makes the popup non-focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    /**
     * Returns whatever text the start box currently shows.
     */
    public String getBoxStartAddress() {
        return startText.getText().toString();
    }

    public void setBoxStartAddress(String address) {
        // Clears the second line as well, so call setBoxStartDetail after this, not before.
        startText.setText(address);
        startDetailText.setText("");
    }

    /** second line of the start box (e.g. the floor of "my location") */
    public void setBoxStartDetail(String detail) {
        startDetailText.setText(detail);
    }

    public void setBoxTargetAddress(String address) {
        targetText.setText(address);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show(View parent) {
        if (!popupWindow.isShowing()) popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    public void hide() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }
}
