package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable forwarding to CompassCalibrationCallback.handleRun. The owner is set once, and every run uses
 * it.
 */
final class RunBridge22 implements Runnable {
    private final CompassCalibrationCallback owner;

    private RunBridge22(final CompassCalibrationCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(final CompassCalibrationCallback owner) {
        return new RunBridge22(owner);
    }

    @Override
    public void run() {
        CompassCalibrationCallback.handleRun(owner);
    }
}
