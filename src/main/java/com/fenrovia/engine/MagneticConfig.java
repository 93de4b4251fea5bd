package com.fenrovia.engine;

/**
 * Magnetic settings shared by every engine: the expected inclination (dip) of the earth's field
 * here, in degrees. ComplementaryEngine reports interference when the measured inclination leaves
 * this value by more than 30 degrees (magnitudes compared).
 */
class MagneticConfig {
    static float defaultInclinationAngle = 35f;
}
