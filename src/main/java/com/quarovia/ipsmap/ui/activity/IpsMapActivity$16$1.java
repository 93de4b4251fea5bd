package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.fenrovia.engine.PathRoutingManager;

/**
 * Confirm handler for the start-point dialog: sets the start to the user's current location and
 * rebuilds the route preview.
 */
class IpsMapActivity$16$1 implements View.OnClickListener {
    final IpsMapActivity$16 this$1;
    final ConfirmCenterDialog val$dialog;

    IpsMapActivity$16$1(IpsMapActivity$16 this$1, ConfirmCenterDialog confirmcenterdialog) {
        this.this$1 = this$1;
        val$dialog = confirmcenterdialog;
    }

    @Override
    public void onClick(View v) {
        // Same steps as the empty-start case in the location listener. The dialog is dismissed
        // only after the route and labels are updated.
        this$1.this$0.progressDialog.showDialog();
        this$1.this$0.setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
        this$1.this$0.showPathRoute();
        this$1.this$0.navPreBottomDialog.showForYouNavAddressAnimation(true);
        this$1.this$0.navPreTopDialog.setBoxStartAddress(this$1.this$0.getString(R.string.ipsmap_my_location));
        this$1.this$0.navPreTopDialog.setBoxStartDetail(this$1.this$0.sails.getFloorDescription(this$1.this$0.sails.getFloor()));
        val$dialog.dismiss();
    }
}
