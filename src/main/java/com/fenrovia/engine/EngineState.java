package com.fenrovia.engine;

import java.util.List;

/**
 * One position of a recorded path; a Stop is a point where the user stayed, with the path it
 * belongs to (DensityClusterer clusters stops).
 */
class EngineState {
    double latitude, longitude;

    EngineState(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    static class Stop {
        List<EngineState> pathPoints;
        /** coordX is the longitude and coordY the latitude, as the engine's x and y. */
        double coordX, coordY;

        Stop(List<EngineState> pathPoints, double coordX, double coordY) {
            this.pathPoints = pathPoints;
            this.coordX = coordX;
            this.coordY = coordY;
        }
    }
}
