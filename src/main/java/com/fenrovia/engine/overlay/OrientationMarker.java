package com.fenrovia.engine.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * A bitmap centred on a point and turned by a heading in degrees clockwise from north. Without a
 * bitmap nothing is drawn.
 */
public class OrientationMarker extends OverlayItem {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private GeoPoint geoPoint;
    private Bitmap bitmap;
    private float rotation;

    public OrientationMarker(GeoPoint geoPoint, Bitmap bitmap) {
        this.geoPoint = geoPoint;
        this.bitmap = bitmap;
    }

    public synchronized void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public synchronized boolean draw(Canvas canvas, Frame frame) {
        if (geoPoint == null || bitmap == null) {
            return false;
        }
        float x = frame.x(geoPoint.longitude);
        float y = frame.y(geoPoint.latitude);
        canvas.save();
        canvas.rotate(rotation, x, y);
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, paint);
        canvas.restore();
        return true;
    }
}
