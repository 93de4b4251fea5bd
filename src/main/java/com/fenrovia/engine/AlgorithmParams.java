package com.fenrovia.engine;

/**
 * Tuning shared by the position estimators.
 */
class AlgorithmParams {
    /** Multiplies the walked distance per detected step (TraceEngine). */
    static double stepScale = 1.0;
    /** Exponent of the inverse-distance weights of the beacon centroid (WifiEngine). */
    static double distanceWeight = 2.0;

    static void setStepScale(double scale) {
        stepScale = scale;
    }

    static void setDistanceWeight(double weight) {
        distanceWeight = weight;
    }
}
