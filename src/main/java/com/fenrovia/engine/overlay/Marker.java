package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * A drawable pinned to a point. It stays upright on a rotated map; the drawable's bounds are
 * relative to the point (see boundCenterBottom).
 */
public class Marker extends OverlayItem {
    private GeoPoint geoPoint;
    private Drawable drawable;

    public Marker(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    /**
     * Sets the bounds so that the bottom centre of the drawable sits on the point.
     */
    public static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    public synchronized GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public synchronized Drawable getDrawable() {
        return drawable;
    }

    public synchronized void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public synchronized void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    /**
     * Whether screen point (x, y), given relative to where the marker's point is drawn, falls on
     * the drawable.
     */
    public synchronized boolean hit(float dx, float dy) {
        if (drawable == null) {
            return false;
        }
        Rect b = drawable.getBounds();
        return dx >= b.left && dx <= b.right && dy >= b.top && dy <= b.bottom;
    }

    @Override
    public synchronized boolean draw(Canvas canvas, Frame frame) {
        if (geoPoint == null || drawable == null) {
            return false;
        }
        if (drawable.getBounds().isEmpty()) {
            boundCenterBottom(drawable);
        }
        float x = frame.x(geoPoint.longitude);
        float y = frame.y(geoPoint.latitude);
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(-frame.rotation);
        drawable.draw(canvas);
        canvas.restore();
        return true;
    }
}
