package com.fenrovia.engine.overlay;

import android.graphics.Path;

import com.fenrovia.engine.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of points; null gives an empty chain.
 */
public class PolygonalChain {
    private final List<GeoPoint> geoPoints;

    public PolygonalChain(List<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints == null ? Collections.<GeoPoint>emptyList() : new ArrayList<GeoPoint>(geoPoints);
    }

    public List<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    /**
     * The chain as a screen path, or null with fewer than two points.
     */
    Path draw(Frame frame) {
        if (geoPoints.size() < 2) {
            return null;
        }
        Path path = new Path();
        for (int i = 0; i < geoPoints.size(); i++) {
            GeoPoint p = geoPoints.get(i);
            if (i == 0) {
                path.moveTo(frame.x(p.longitude), frame.y(p.latitude));
            } else {
                path.lineTo(frame.x(p.longitude), frame.y(p.latitude));
            }
        }
        return path;
    }
}
