package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;
import com.fenrovia.engine.core.util.MercatorProjection;
import com.fenrovia.engine.overlay.Frame;
import com.fenrovia.engine.overlay.MapJPGOverlay;
import com.fenrovia.engine.overlay.Overlay;
import com.fenrovia.engine.overlay.ScreenDensity;
import com.fenrovia.engine.render.FloorRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map widget. It shows a floor (a vector map through the floor renderer, or a JPG overlay)
 * over an optional base map, then the overlays, then the dynamic overlays, all turned by the
 * rotation angle about the view centre. One finger pans, a tap clicks, a long press long-clicks,
 * a double tap zooms in, two fingers pinch-zoom and rotate. Touch points handed to onClick and
 * onLongClick are converted to the unrotated map frame; onClickWithoutConvert gets them raw.
 */
public class MapView extends ViewGroup {
    private static final String TAG = "MapView";
    private static final long ANIMATION_MS = 300;
    private static final long ZOOM_STEP_MS = 80;

    /**
     * Told whenever the rotation angle changes.
     */
    public interface ViewChangedCallback {
        void OnRotationAngleChanged();
    }

    protected boolean isBaseMapLoaded = false;
    protected boolean rotationEnabled = true;
    protected boolean zoomInOutEnabled = true;

    private final MapViewPosition mapViewPosition = new MapViewPosition(this);
    private final MapZoomControls mapZoomControls = new MapZoomControls();
    private final OverlayController overlayController = new OverlayController();
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final List<Overlay> dynamicOverlays = new CopyOnWriteArrayList<Overlay>();
    private final Handler animationHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private MapJPGOverlay jpgOverlay;
    private FloorRenderer floorMap;
    private FloorRenderer baseMap;
    private BoundingBox mapBoundary;
    private boolean boundaryHeld = false;
    private float rotationAngle = 0;
    private ViewChangedCallback viewChangedCallback;

    // the position the map layers were laid out at; the overlay controller maps it to the view
    private GeoPoint laidOutCenter;
    private byte laidOutZoom;
    private boolean layoutStale = true;

    // gesture state
    private float pinchScale = 1;
    private boolean pinching = false;
    private double lastTwoFingerAngle = Double.NaN;

    // animation targets; null or NaN when that part is not animating
    private GeoPoint moveFrom, moveTo;
    private float rotateFrom, rotateTo = Float.NaN;
    private long animationStart;
    private byte zoomTarget = -1;
    private long lastZoomStep;

    private final Projection projection = new Projection() {
        @Override
        public GeoPoint fromPixels(int x, int y) {
            Frame f = currentFrame();
            return new GeoPoint(f.latitude(y), f.longitude(x));
        }

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            Frame f = currentFrame();
            Point p = out == null ? new Point() : out;
            p.set(Math.round(f.x(in.longitude)), Math.round(f.y(in.latitude)));
            return p;
        }

        @Override
        public Point toPoint(GeoPoint in, Point out, byte zoomLevel) {
            Point p = out == null ? new Point() : out;
            p.set((int) MercatorProjection.longitudeToPixelX(in.longitude, zoomLevel),
                    (int) MercatorProjection.latitudeToPixelY(in.latitude, zoomLevel));
            return p;
        }
    };

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
        setClickable(true);
        setLongClickable(true);
        ScreenDensity.density = getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (pinching || e2.getPointerCount() > 1) {
                    return false;
                }
                stopAnimation();
                // the finger moved by -distance on screen; turn that back into the map frame
                double a = Math.toRadians(-rotationAngle);
                float fx = -distanceX, fy = -distanceY;
                float mx = (float) (fx * Math.cos(a) - fy * Math.sin(a));
                float my = (float) (fx * Math.sin(a) + fy * Math.cos(a));
                mapViewPosition.moveCenter(mx / ScreenDensity.density, my / ScreenDensity.density);
                onMove(Math.round(fx), Math.round(fy));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int x = Math.round(e.getX()), y = Math.round(e.getY());
                if (!onClickWithoutConvert(x, y)) {
                    Point p = unrotate(x, y);
                    onClick(p.x, p.y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomInOutEnabled) {
                    zoomIn();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!pinching) {
                    Point p = unrotate(Math.round(e.getX()), Math.round(e.getY()));
                    onLongClick(p.x, p.y);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (!zoomInOutEnabled) {
                    return false;
                }
                stopAnimation();
                pinching = true;
                pinchScale = 1;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale *= detector.getScaleFactor();
                mapViewPosition.setMapScale(detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                pinching = false;
                // the nearest whole zoom step to the pinched scale becomes the new level
                byte diff = (byte) Math.round(Math.log(pinchScale) / Math.log(2));
                mapViewPosition.zoom(diff, pinchScale);
                redrawMapItems();
            }
        });
    }

    private Frame currentFrame() {
        GeoPoint c = mapViewPosition.getCenter();
        return new Frame(c.latitude, c.longitude, mapViewPosition.getZoomLevel(), ScreenDensity.density,
                rotationAngle, getWidth(), getHeight());
    }

    /**
     * A view point turned back about the view centre into the unrotated map frame.
     */
    private Point unrotate(int x, int y) {
        double a = Math.toRadians(-rotationAngle);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        double dx = x - cx, dy = y - cy;
        return new Point((int) Math.round(cx + dx * Math.cos(a) - dy * Math.sin(a)),
                (int) Math.round(cy + dx * Math.sin(a) + dy * Math.cos(a)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            redrawMapItems();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2 && rotationEnabled) {
            double angle = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !Double.isNaN(lastTwoFingerAngle)) {
                float delta = (float) (((angle - lastTwoFingerAngle) % 360 + 540) % 360 - 180);
                if (delta != 0) {
                    setRotationAngle(rotationAngle + delta);
                    onRotate();
                }
            }
            lastTwoFingerAngle = angle;
        } else {
            lastTwoFingerAngle = Double.NaN;
        }
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            redrawMapItems();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(238, 238, 238));
        if (layoutStale || laidOutCenter == null) {
            laidOutCenter = mapViewPosition.getCenter();
            laidOutZoom = mapViewPosition.getZoomLevel();
            overlayController.reset();
            layoutStale = false;
        }
        Frame laidOut = new Frame(laidOutCenter.latitude, laidOutCenter.longitude, laidOutZoom,
                ScreenDensity.density, rotationAngle, getWidth(), getHeight());
        canvas.save();
        canvas.rotate(rotationAngle, getWidth() / 2f, getHeight() / 2f);
        canvas.save();
        canvas.concat(overlayController.getMatrix());
        if (baseMap != null) {
            baseMap.draw(canvas, laidOut);
        }
        if (jpgOverlay != null) {
            jpgOverlay.draw(canvas, laidOut);
        }
        if (floorMap != null) {
            floorMap.draw(canvas, laidOut);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, laidOut);
        }
        canvas.restore();
        Frame now = currentFrame();
        for (Overlay overlay : dynamicOverlays) {
            overlay.draw(canvas, now);
        }
        canvas.restore();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public List<Overlay> getDynamicOverlays() {
        return dynamicOverlays;
    }

    /**
     * The floor image layer; null removes it.
     */
    public void setJPGOverlay(MapJPGOverlay overlay) {
        this.jpgOverlay = overlay;
        redrawMapItems();
    }

    public MapViewPosition getMapViewPosition() {
        return mapViewPosition;
    }

    public Projection getProjection() {
        return projection;
    }

    public MapZoomControls getMapZoomControls() {
        return mapZoomControls;
    }

    public byte getZoomLevelMax() {
        return mapZoomControls.getZoomLevelMax();
    }

    public OverlayController getOverlayController() {
        return overlayController;
    }

    public void setViewChangedCallback(ViewChangedCallback callback) {
        this.viewChangedCallback = callback;
    }

    /**
     * Shows what the layers now hold, through the overlay controller's pending moves and scales.
     */
    public void redraw() {
        postInvalidate();
    }

    /**
     * Lays the layers out again at the current position.
     */
    public void redrawMapItems() {
        layoutStale = true;
        postInvalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Degrees clockwise; kept in [0, 360).
     */
    public void setRotationAngle(float rotationAngle) {
        float angle = ((rotationAngle % 360) + 360) % 360;
        if (angle == this.rotationAngle) {
            return;
        }
        this.rotationAngle = angle;
        postInvalidate();
        if (viewChangedCallback != null) {
            viewChangedCallback.OnRotationAngleChanged();
        }
    }

    /**
     * Whether the point lies on the shown floor: inside the vector map's bounds, or else the floor
     * image's.
     */
    public boolean isInMap(GeoPoint point) {
        BoundingBox bounds = mapBoundary;
        if (bounds == null && jpgOverlay != null && jpgOverlay.isLoadMap()) {
            bounds = jpgOverlay.getBounds();
        }
        return point != null && bounds != null && bounds.contains(point);
    }

    /**
     * The extent the floor covers; a floor image is stretched over it. This view knows only the
     * vector map's bounds.
     */
    public BoundingBox getFloorBounds() {
        return mapBoundary;
    }

    /**
     * The map drawn under every floor (the outdoor "-20" map).
     */
    public void loadBaseMap(File map, File renderXml) {
        try {
            baseMap = FloorRenderer.load(map, renderXml);
            isBaseMapLoaded = true;
        } catch (IOException e) {
            Log.e(TAG, "base map not loaded: " + e.getMessage());
            baseMap = null;
            isBaseMapLoaded = false;
        }
        redrawMapItems();
    }

    public void clearBaseMap() {
        baseMap = null;
        isBaseMapLoaded = false;
        redrawMapItems();
    }

    /**
     * Shows a vector floor and fits the view to it; panning then stays inside its bounds.
     */
    public void setMapAndRenderFile(File map, File renderXml) {
        try {
            floorMap = FloorRenderer.load(map, renderXml);
        } catch (IOException e) {
            Log.e(TAG, "floor map not loaded: " + e.getMessage());
            floorMap = null;
            mapBoundary = null;
            return;
        }
        mapBoundary = floorMap.getBounds();
        boundaryHeld = true;
        autoSetMapZoomAndView();
    }

    /**
     * Removes the vector floor; overlays stay.
     */
    public void clearMap() {
        floorMap = null;
        mapBoundary = null;
        redrawMapItems();
    }

    /**
     * Lets the centre leave the floor's bounds (JPG floors have no vector boundary).
     */
    public void getRidOfMapBoundary() {
        boundaryHeld = false;
    }

    /**
     * Centres on the points at the largest zoom level that shows them all within 80% of the view.
     */
    public void autoSetMapZoomAndView(List<GeoPoint> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        byte z = 22;
        for (GeoPoint p : list) {
            double x = MercatorProjection.longitudeToPixelX(p.longitude, z), y = MercatorProjection.latitudeToPixelY(p.latitude, z);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        GeoPoint center = new GeoPoint(MercatorProjection.pixelYToLatitude((minY + maxY) / 2, z),
                MercatorProjection.pixelXToLongitude((minX + maxX) / 2, z));
        double width = getWidth() * 0.8 / ScreenDensity.density, height = getHeight() * 0.8 / ScreenDensity.density;
        byte zoom = getZoomLevelMax();
        if (width > 0 && height > 0) {
            while (zoom > mapZoomControls.getZoomLevelMin()
                    && ((maxX - minX) / (1 << (22 - zoom)) > width || (maxY - minY) / (1 << (22 - zoom)) > height)) {
                zoom--;
            }
        }
        stopAnimation();
        mapViewPosition.setMapPosition(new MapPosition(center, zoom));
    }

    /**
     * Fits the view to the whole floor.
     */
    public void autoSetMapZoomAndView() {
        BoundingBox b = mapBoundary;
        if (b == null && jpgOverlay != null && jpgOverlay.isLoadMap()) {
            b = jpgOverlay.getBounds();
        }
        if (b == null) {
            b = getFloorBounds();
        }
        if (b != null) {
            List<GeoPoint> corners = new ArrayList<GeoPoint>();
            corners.add(new GeoPoint(b.minLatitude, b.minLongitude));
            corners.add(new GeoPoint(b.maxLatitude, b.maxLongitude));
            autoSetMapZoomAndView(corners);
        }
    }

    public void zoomIn() {
        if (mapZoomControls.isZoomInEnabled()) {
            mapViewPosition.zoomIn();
        }
    }

    public void zoomOut() {
        if (mapZoomControls.isZoomOutEnabled()) {
            mapViewPosition.zoomOut();
        }
    }

    /**
     * Zooms one level per step towards the level.
     */
    public void setAnimationToZoom(byte zoomLevel) {
        zoomTarget = (byte) Math.max(Math.min(zoomLevel, getZoomLevelMax()), mapZoomControls.getZoomLevelMin());
        lastZoomStep = 0;
        startAnimation();
    }

    /**
     * Turns the shorter way to the angle.
     */
    public void setAnimatingToRotationAngle(float rotationAngle) {
        rotateFrom = this.rotationAngle;
        rotateTo = rotateFrom + (((rotationAngle - rotateFrom) % 360 + 540) % 360 - 180);
        startAnimation();
    }

    /**
     * Glides the centre to the point; null does nothing.
     */
    public void setAnimationMoveMapTo(GeoPoint point) {
        if (point == null || Double.isNaN(point.latitude) || Double.isNaN(point.longitude)) {
            return;
        }
        moveFrom = mapViewPosition.getCenter();
        moveTo = point;
        startAnimation();
    }

    public void stopAnimation() {
        animationHandler.removeCallbacks(animationStep);
        moveTo = null;
        rotateTo = Float.NaN;
        zoomTarget = -1;
    }

    private void startAnimation() {
        animationStart = SystemClock.uptimeMillis();
        animationHandler.removeCallbacks(animationStep);
        animationHandler.post(animationStep);
    }

    private void stepAnimation() {
        long elapsed = SystemClock.uptimeMillis() - animationStart;
        float t = Math.min(1f, elapsed / (float) ANIMATION_MS);
        // ease out: fast start, gentle stop
        float eased = 1 - (1 - t) * (1 - t);
        if (moveTo != null) {
            mapViewPosition.setCenter(new GeoPoint(moveFrom.latitude + (moveTo.latitude - moveFrom.latitude) * eased,
                    moveFrom.longitude + (moveTo.longitude - moveFrom.longitude) * eased));
            if (t >= 1) {
                moveTo = null;
            }
        }
        if (!Float.isNaN(rotateTo)) {
            setRotationAngle(rotateFrom + (rotateTo - rotateFrom) * eased);
            if (t >= 1) {
                rotateTo = Float.NaN;
            }
        }
        long now = SystemClock.uptimeMillis();
        if (zoomTarget >= 0 && now - lastZoomStep >= ZOOM_STEP_MS) {
            lastZoomStep = now;
            byte zoom = mapViewPosition.getZoomLevel();
            if (zoom == zoomTarget) {
                zoomTarget = -1;
            } else {
                mapViewPosition.setZoomLevel((byte) (zoom + (zoomTarget > zoom ? 1 : -1)));
            }
        }
        if (moveTo != null || !Float.isNaN(rotateTo) || zoomTarget >= 0) {
            animationHandler.postDelayed(animationStep, 16);
        } else {
            redrawMapItems();
        }
    }

    /**
     * A tap on the view, in raw view pixels. Returning true keeps onClick from running.
     */
    protected boolean onClickWithoutConvert(int x, int y) {
        return false;
    }

    /**
     * A tap on the map, in unrotated map-frame pixels: a plain view click.
     */
    protected void onClick(int x, int y) {
        performClick();
    }

    /**
     * A long press on the map, in unrotated map-frame pixels: felt as a long press.
     */
    protected void onLongClick(int x, int y) {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * After a one-finger pan by the finger's move in view pixels. While the floor boundary is
     * held, the centre is kept inside it.
     */
    protected void onMove(int x, int y) {
        BoundingBox b = mapBoundary;
        GeoPoint c = mapViewPosition.getCenter();
        if (boundaryHeld && b != null && !b.contains(c)) {
            mapViewPosition.setCenter(new GeoPoint(Math.max(b.minLatitude, Math.min(b.maxLatitude, c.latitude)),
                    Math.max(b.minLongitude, Math.min(b.maxLongitude, c.longitude))));
        }
    }

    /**
     * After a two-finger turn of the map.
     */
    protected void onRotate() {
        redraw();
    }

    /**
     * After the zoom level changed; the layers are laid out again.
     */
    public void onZoomLevelChange(byte zoomLevel) {
        redrawMapItems();
    }

    public void onSaveInstanceState(Bundle state) {
        GeoPoint c = mapViewPosition.getCenter();
        state.putDouble("mapview_latitude", c.latitude);
        state.putDouble("mapview_longitude", c.longitude);
        state.putByte("mapview_zoom", mapViewPosition.getZoomLevel());
        state.putFloat("mapview_rotation", rotationAngle);
    }

    /**
     * Restores the position at once and once more after the caller's own restore steps (a floor
     * load resets the position), on the next main-loop turn.
     */
    public void loadSavedInstanceState(Bundle state) {
        if (!state.containsKey("mapview_zoom")) {
            return;
        }
        final MapPosition position = new MapPosition(new GeoPoint(state.getDouble("mapview_latitude"),
                state.getDouble("mapview_longitude")), state.getByte("mapview_zoom"));
        final float rotation = state.getFloat("mapview_rotation");
        Runnable restore = new Runnable() {
            @Override
            public void run() {
                mapViewPosition.setMapPosition(position);
                setRotationAngle(rotation);
            }
        };
        restore.run();
        animationHandler.post(restore);
    }
}
