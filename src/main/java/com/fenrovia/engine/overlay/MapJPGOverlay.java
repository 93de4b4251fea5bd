package com.fenrovia.engine.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenrovia.engine.MapView;
import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * A floor image shown as the map. The image is stretched over the map view's floor bounds (for
 * SAILSMapView: the extent of the floor's regions). Without bounds it is laid out at one image
 * pixel per map pixel at zoom 19, centred on the current map centre.
 */
public class MapJPGOverlay extends Overlay {
    private static final byte FALLBACK_ZOOM = 19;

    public MapView mMapView;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private BoundingBox bounds;

    public MapJPGOverlay(Bitmap bitmap) {
        if (bitmap != null) {
            loadJPGMap(bitmap);
        }
    }

    public synchronized boolean isLoadMap() {
        return bitmap != null;
    }

    public synchronized void clear() {
        bitmap = null;
        bounds = null;
    }

    public synchronized void loadJPGMap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bounds = null;
        if (bitmap == null) {
            return;
        }
        BoundingBox floor = mMapView == null ? null : mMapView.getFloorBounds();
        if (floor != null) {
            this.bounds = floor;
            return;
        }
        GeoPoint c = mMapView == null ? new GeoPoint(0, 0) : mMapView.getMapViewPosition().getCenter();
        double cx = MercatorProjection.longitudeToPixelX(c.longitude, FALLBACK_ZOOM);
        double cy = MercatorProjection.latitudeToPixelY(c.latitude, FALLBACK_ZOOM);
        double hw = bitmap.getWidth() / 2.0, hh = bitmap.getHeight() / 2.0;
        this.bounds = new BoundingBox(MercatorProjection.pixelYToLatitude(cy + hh, FALLBACK_ZOOM),
                MercatorProjection.pixelXToLongitude(cx - hw, FALLBACK_ZOOM),
                MercatorProjection.pixelYToLatitude(cy - hh, FALLBACK_ZOOM),
                MercatorProjection.pixelXToLongitude(cx + hw, FALLBACK_ZOOM));
    }

    /**
     * The extent the image covers, null when no image is loaded.
     */
    public synchronized BoundingBox getBounds() {
        return bounds;
    }

    public synchronized GeoPoint getBMPCenter() {
        return bounds == null ? new GeoPoint(0, 0) : bounds.getCenterPoint();
    }

    @Override
    public synchronized void draw(Canvas canvas, Frame frame) {
        if (bitmap == null || bounds == null) {
            return;
        }
        RectF dst = new RectF(frame.x(bounds.minLongitude), frame.y(bounds.maxLatitude),
                frame.x(bounds.maxLongitude), frame.y(bounds.minLatitude));
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
