package com.fenrovia.engine;

import android.hardware.SensorManager;

import java.util.List;

/**
 * Step detection and dead reckoning. The acceleration magnitude minus its slow average (gravity)
 * is the step signal; each rise above STEP_PEAK, at least MIN_STEP_MS after the previous step, is
 * one step. A step moves the position filter by the step length toward the walking direction,
 * which snaps to the route heading when that lies within the tolerance.
 */
class TraceEngine {
    static final double STEP_LENGTH = 0.7d;
    static final float STEP_PEAK = 1.5f;
    static final long MIN_STEP_MS = 300;

    private final PositionEngine engine;
    double stepLengthFactor = 1d;
    /** Direction of the last step (degrees). */
    double traceAngle;
    /** Trace points with their magnetic correction; the floor data has none, so this stays null. */
    List<TracePoint> points = null;
    /** While tracking, steps may snap to the route heading. */
    boolean tracking = false;
    /** Largest angle (degrees) between heading and route heading that still snaps. */
    float tolerance = BuildConfig.TRACE_BOUND_ANGLE;
    /** Step length factor of the region the user is in. */
    double factor = 1d;
    private boolean active = false;
    private float sspOutput = 0f;
    private double gravity = SensorManager.GRAVITY_EARTH;
    private boolean aboveThreshold = false;
    private long lastStepTime = -MIN_STEP_MS;
    /** Drives the position filter's clock while steps are detected. */
    private final Ticker ticker = new Ticker(new Runnable() {
        @Override
        public void run() {
            engine.kalmanFilter.tick();
        }
    });

    TraceEngine(PositionEngine engine) {
        this.engine = engine;
    }

    /** The step signal of the last sample (m/s² above gravity). */
    float getSspOutput() {
        return sspOutput;
    }

    void addSample(float ax, float ay, float az) {
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
        gravity = 0.98d * gravity + 0.02d * magnitude;
        sspOutput = (float) (magnitude - gravity);
        if (!active)
            return;
        long now = System.currentTimeMillis();
        if (!aboveThreshold && sspOutput > STEP_PEAK && now - lastStepTime >= MIN_STEP_MS) {
            aboveThreshold = true;
            lastStepTime = now;
            onStep();
        } else if (aboveThreshold && sspOutput < 0f) {
            aboveThreshold = false;
        }
    }

    /** One step, detected or replayed. */
    void onStep() {
        ComplementaryEngine heading = engine.complementaryEngine;
        double user = heading.rawHeading;
        traceAngle = user;
        if (tracking && heading.lockedHeading != Float.MAX_VALUE
                && Math.abs(ComplementaryEngine.diff(user, heading.lockedHeading)) <= tolerance)
            traceAngle = heading.lockedHeading;
        double direction = user + engine.kalmanFilter.angleWeight * ComplementaryEngine.diff(traceAngle, user);
        engine.kalmanFilter.predictStep(STEP_LENGTH * stepLengthFactor * factor, direction);
    }

    void start(int periodMs) {
        active = true;
        tracking = true;
        ticker.start(periodMs);
    }

    void stop() {
        active = false;
        tracking = false;
        ticker.stop();
    }

    boolean isActive() {
        return active;
    }
}
