package com.fenrovia.engine;

/**
 * The signal sources a positioning mode (SAILS mode flags) uses.
 */
class PositionModule {
    final boolean ble, wifi, imu, gps;

    PositionModule(int modeFlags) {
        ble = (modeFlags & (16 | 32 | 64 | 128 | 256)) != 0;
        wifi = (modeFlags & (1 | 2 | 4 | 8)) != 0;
        imu = (modeFlags & (2 | 4 | 32 | 128)) != 0;
        gps = (modeFlags & 2048) != 0;
    }
}
