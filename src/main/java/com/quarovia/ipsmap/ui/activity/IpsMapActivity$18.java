package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.fenrovia.engine.SAILSMapView;

class IpsMapActivity$18 implements SAILSMapView.OnFloorChangedListener {

    final IpsMapActivity this$0;

    @Override
    public void onFloorChangedBefore(String floorBeginNum) {
    }

    @Override
    public void onFloorChangedAfter(String floorBeginNum) {
        // The viewed floor is stored first, because the car and location markers below depend on
        // it.
        this$0.currentViewFloor = floorBeginNum;
        this$0.showCarMarker();
        this$0.showMyLocationChangeAnimation();
        // Route markers are redrawn only while both endpoints exist and the status is 3, 4 or 5.
        // Statuses 4 and 5 wait 500 ms first.
        if ((this$0.navStatus == 3 || this$0.navStatus == 4 || this$0.navStatus == 5) && this$0.startRegion != null && this$0.targetRegion != null)
            if (this$0.navStatus == 5 || this$0.navStatus == 4)
                (new Handler()).postDelayed(() -> this$0.showMarkerAfterPathRoute(), 500L);
            else
            this$0.showMarkerAfterPathRoute();
    }

    IpsMapActivity$18(IpsMapActivity activity) {
        this$0 = activity;
    }
}
