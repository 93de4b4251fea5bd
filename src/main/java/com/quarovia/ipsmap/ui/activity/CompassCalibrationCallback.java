/*
 * Relays the engine's magnetic-calibration events to the activity's compass dialog. A need for
 * calibration shows the dialog after a 500 ms delay, and tilt updates redraw it. Finishing
 * dismisses it. Showing and updating happen only while the activity's navStatus is 0.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.fenrovia.engine.SAILS;

import java.util.List;

class CompassCalibrationCallback implements SAILS.NeedMagneticCalibrationCallback {

    final IpsMapActivity activity;

    @Override
    public void onNeedCalibration(final int calibrationTime) {
        if (activity.navStatus == 0)
            (new Handler()).postDelayed(() -> activity.verifyCompassDialog.show(activity.flMap, activity.navStatus), 500L);
    }

    @Override
    public void onFinishCalibration() {
        activity.verifyCompassDialog.dismiss();
    }

    @Override
    public void onCalibrationTiltAngleUpdated(float x, float y, List<Integer> data, int calibrationTime) {
        if (activity.navStatus == 0)
            activity.verifyCompassDialog.updateCompass(x, y, data);
    }

    CompassCalibrationCallback(IpsMapActivity activity) {
        this.activity = activity;
    }
}
