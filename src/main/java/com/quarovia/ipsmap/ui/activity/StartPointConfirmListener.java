/*
 * Confirm button of the start-point dialog raised by MapLocationListener. It shows the progress
 * dialog, sets the route start to PathRoutingManager.MY_LOCATION and redraws the route. It then
 * fills the start boxes with the my-location string and current floor description before
 * dismissing the dialog.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.fenrovia.engine.PathRoutingManager;

class StartPointConfirmListener implements View.OnClickListener {
    /**
     * The activity is reached through this listener's activity field rather than held directly.
     */
    final MapLocationListener listener;
    final ConfirmCenterDialog dialog;

    StartPointConfirmListener(MapLocationListener listener, ConfirmCenterDialog confirmcenterdialog) {
        this.listener = listener;
        dialog = confirmcenterdialog;
    }

    @Override
    public void onClick(View v) {
        listener.activity.progressDialog.showDialog();
        listener.activity.setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
        listener.activity.showPathRoute();
        listener.activity.navPreBottomDialog.showForYouNavAddressAnimation(true);
        listener.activity.navPreTopDialog.setBoxStartAddress(listener.activity.getString(R.string.ipsmap_my_location));
        listener.activity.navPreTopDialog.setBoxStartDetail(listener.activity.sails.getFloorDescription(listener.activity.sails.getFloor()));
        dialog.dismiss();
    }
}
