package com.fenrovia.engine;

import java.util.List;

/**
 * A point of a walking trace with the magnetic correction (degrees) found there. updateTarget takes the
 * nearest one's angle as the heading engine's magCalAngle.
 */
class TracePoint {
    /** The engine created last; trace points measure distances through it. */
    static PositionEngine engine;

    double longitude, latitude, angle;
    /** Excluded points are never taken as the nearest. */
    boolean excluded;

    TracePoint(double longitude, double latitude, double angle) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.angle = angle;
    }

    /** The trace points that lie on one floor. */
    static class FloorHelper {
        final Floor floor;
        final List<TracePoint> points;

        FloorHelper(Floor floor, List<TracePoint> points) {
            this.floor = floor;
            this.points = points;
        }
    }
}
