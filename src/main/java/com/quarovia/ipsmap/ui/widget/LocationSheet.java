/*
 * Bottom sheet showing a location number, with buttons to send one's location and to share it. The
 * constructor sizes the sheet to 90dp and attaches the behavior, but sets no callback until
 * setStateListener is called. Until then, currentHeight changes only in the constructor and in
 * hide(). The header flips between expanded and collapsed through LocationSheetToggleListener,
 * while show turns hideability off and hide turns it on.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.L;

/**
 * 发送位置
 */

public class LocationSheet{

    private Context context;
    private View sheetView;

    private LinearLayout header;
    private TextView locationText;

    private int expandedHeight;

    /**
     * Height in pixels: 90dp expanded, 25dp collapsed, 0 hidden; updated by the callback from
     * setStateListener and by hide.
     */
    private int currentHeight;
    private BottomSheetBehavior behavior;

    public LocationSheet(Context context, View sheetView, String locNum, View.OnClickListener sendMyLocListener, View.OnClickListener shareListener){

        this.context=context;
        this.sheetView=sheetView;

        header=(LinearLayout)sheetView.findViewById(R.id.ll_line);
        header.setOnClickListener(LocationSheetToggleListener.create(this));
        locationText =(TextView)sheetView.findViewById(R.id.tv_loc);
        locationText.setText(locNum);

        sheetView.findViewById(R.id.tv_send_my_loc).setOnClickListener(sendMyLocListener);
        sheetView.findViewById(R.id.tv_loc_share).setOnClickListener(shareListener);

        expandedHeight = DensityUtils.dp2px(context, 90);
        currentHeight=expandedHeight;

        behavior= BottomSheetBehavior.from(sheetView);

        int padding= DensityUtils.dp2px(context,16);
        CoordinatorLayout.LayoutParams params=new CoordinatorLayout.LayoutParams((DensityUtils.getScreenWidth(context) - 2*padding), expandedHeight);
        params.setMargins(padding, 0, padding, 0);
        params.setBehavior(behavior);

        sheetView.setLayoutParams(params);
    }

    public void setLocationText(String locNum){
        locationText.setText(locNum);
    }

    public int getCurrentHeight(){
        return currentHeight;
    }

    public void show() {
        if (behavior != null) {
            // Hideable is turned off so the shown sheet cannot be dragged to the hidden state.
            behavior.setHideable(false);
            sheetView.setVisibility(View.VISIBLE);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void setStateListener(StateListener stateListener){
        // Replaces any earlier callback on the behavior, so calling this twice keeps only the last
        // listener.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // An Exception from the height update or from the listener, including a null
                // listener, is caught and handed to L.e with the tag bottomSheet instead of
                // propagating into the behavior.
                try{
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            currentHeight=0;
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            currentHeight=expandedHeight;
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            currentHeight= DensityUtils.dp2px(context,25);

                            break;
                    }

                    // The listener gets every new state, including dragging and settling, which
                    // leave currentHeight unchanged.
                    stateListener.onStateChange(newState);
                }catch (Exception ex){
                    L.e("bottomSheet",ex.toString());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public interface StateListener{

        void onStateChange(int state);
    }

    public void hide() {

        if (behavior != null && behavior.getState()!=BottomSheetBehavior.STATE_HIDDEN){
            // Hideable is enabled first so the behavior allows the hidden state.
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // Zeroed even when the sheet was already hidden or no callback is set.
        currentHeight=0;
    }

    public void toggle(){

        // Only flips between expanded and collapsed; hidden, dragging or settling sheets are left
        // alone.
        if (behavior != null && behavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else if(behavior != null && behavior.getState()==BottomSheetBehavior.STATE_COLLAPSED){
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

}
