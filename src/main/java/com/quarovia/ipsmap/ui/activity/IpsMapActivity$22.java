package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.fenrovia.engine.SAILS;

import java.util.List;

/**
 * Compass calibration prompts appear only in navigation status 0. Dismissal happens in any status.
 */
class IpsMapActivity$22 implements SAILS.NeedMagneticCalibrationCallback {

    final IpsMapActivity this$0;

    @Override
    public void onNeedCalibration(final int calibrationTime) {
        if (this$0.navStatus == 0)
            (new Handler()).postDelayed(() -> this$0.verifyCompassDialog.show(this$0.flMap, this$0.navStatus), 500L);
    }

    @Override
    public void onFinishCalibration() {
        // The dialog is dismissed whatever the status, so one opened earlier is still closed.
        this$0.verifyCompassDialog.dismiss();
    }

    @Override
    public void onCalibrationTiltAngleUpdated(float x, float y, List<Integer> data, int calibrationTime) {
        if (this$0.navStatus == 0)
            this$0.verifyCompassDialog.updateCompass(x, y, data);
    }

    IpsMapActivity$22(IpsMapActivity activity) {
        this$0 = activity;
    }
}
