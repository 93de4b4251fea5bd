/*
 * Handles floor switches of the map view. It stores the floor now shown as currentViewFloor on
 * IpsMapActivity and refreshes the car marker and the location animation. When navStatus is 3, 4
 * or 5 and both route ends are set, it also redraws the route markers.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.fenrovia.engine.SAILSMapView;

class MapFloorChangedListener implements SAILSMapView.OnFloorChangedListener {

    final IpsMapActivity activity;

    @Override
    public void onFloorChangedBefore(String floorBeginNum) {
    }

    @Override
    public void onFloorChangedAfter(String floorBeginNum) {
        activity.currentViewFloor = floorBeginNum;
        activity.showCarMarker();
        activity.showMyLocationChangeAnimation();
        // For navStatus 4 or 5 the redraw is posted 500 ms later on a new Handler bound to the
        // calling thread's looper; for 3 it runs at once.
        if ((activity.navStatus == 3 || activity.navStatus == 4 || activity.navStatus == 5) && activity.startRegion != null && activity.targetRegion != null)
            if (activity.navStatus == 5 || activity.navStatus == 4)
                (new Handler()).postDelayed(() -> activity.showMarkerAfterPathRoute(), 500L);
            else
            activity.showMarkerAfterPathRoute();
    }

    MapFloorChangedListener(IpsMapActivity activity) {
        this.activity = activity;
    }
}
