package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * A circle of a radius in metres on the ground; either paint may be null.
 */
public class Circle extends OverlayItem {
    private GeoPoint geoPoint;
    private float radius;
    private final Paint fill;
    private final Paint stroke;

    public Circle(GeoPoint geoPoint, float radius, Paint fill, Paint stroke) {
        this.geoPoint = geoPoint;
        this.radius = radius;
        this.fill = fill;
        this.stroke = stroke;
    }

    public synchronized void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public synchronized void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public synchronized boolean draw(Canvas canvas, Frame frame) {
        if (geoPoint == null || radius <= 0) {
            return false;
        }
        float x = frame.x(geoPoint.longitude);
        float y = frame.y(geoPoint.latitude);
        float r = radius * frame.pixelsPerMetre(geoPoint.latitude);
        if (fill != null) {
            canvas.drawCircle(x, y, r, fill);
        }
        if (stroke != null) {
            canvas.drawCircle(x, y, r, stroke);
        }
        return true;
    }
}
