/*
 * Binds a SAILS positioning engine to an Android map view: it loads each floor either as a vector
 * map file with a `render.xml` beside it or as a downsampled JPG overlay, and it draws a locator
 * marker with an accuracy circle, a goal marker and a route polyline in overlay lists.
 * `LocationUpdateHandler` polls the engine every 20 ms (100 ms on a single-core device), moves and
 * rotates the locator, recenters or turns the map according to the `mode` bit flags, and can
 * switch floors on its own. Touch callbacks share `mode` with that handler: moving or rotating the
 * map clears the follow bits unless `ALWAYS_LOCK_MAP` is set. Taps and long taps are turned into
 * sorted lists of the regions under the finger for the listeners. `setSAILSEngine` must run before
 * floors load or the locator works, and `onPause`/`onResume` and the saved-state methods store and
 * restore ticking, locating, routing, floor and mode.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;
import com.fenrovia.engine.overlay.Circle;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.MapJPGOverlay;
import com.fenrovia.engine.overlay.Marker;
import com.fenrovia.engine.overlay.OrientationMarker;
import com.fenrovia.engine.overlay.PolygonalChain;
import com.fenrovia.engine.overlay.Polyline;
import com.fenrovia.engine.overlay.ScreenDensity;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SAILSMapView extends MapView implements Serializable {
    /**
     * Flags are single bits combined with OR into `mode`, with `GENERAL` as the empty set; for
     * example, centering plus heading-follow is 0x01 | 0x02 = 0x03.
     */
    public static int GENERAL = 0x00;
    public static int LOCATION_CENTER_LOCK = 0x01;  // cleared when the user moves the map
    public static int FOLLOW_PHONE_HEADING = 0x02;  // cleared when the user moves or rotates the map
    /**
     * When set, each handler tick loads the engine's floor whenever it differs from the browsed
     * floor.
     */
    public static int AUTO_FLOOR_SWITCH = 0x04;
    /**
     * When set, `onMove` and `onRotate` leave the other bits untouched, so user gestures no longer
     * cancel centering or heading-follow.
     */
    public static int ALWAYS_LOCK_MAP = 0x08;

    private List<SAILS.GeoNode> geoNodes = new ArrayList<SAILS.GeoNode>();

    /**
     * Bitmask of the flags above. The handler reads it on every tick, and `setMode`,
     * `setCenterLock`, `onMove`, `onRotate` and `loadSavedInstanceState` write it.
     */
    private int mode;

    /**
     * Created only by `setFeedPathListCallBack`, which also makes it the sole item of
     * `pathOverlay`.
     */
    private Polyline routePolyline;
    private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Created on the first `showGoalMarker` call and reused afterwards, so the goal overlay holds
     * at most this one marker.
     */
    private Marker goalMarker;
    /**
     * Rebuilt with the current `locatorPaint` each time `setLocatorMarkerVisible(true)` re-adds
     * the locator; the handler sets its radius on each tick.
     */
    private Circle accuracyCircle;

    private MarkerManager markerManager = new MarkerManager(this);
    /**
     * Created once, by the first `setSAILSEngine` call.
     */
    private PathRoutingManager routingManager = null;
    private PinMarkerManager pinMarkerManager = new PinMarkerManager(this);

    /**
     * Package-visible so `LocationUpdateHandler` can read it. It stays null until
     * `setSAILSEngine`, and most methods test for null before using it.
     */
    SAILS sailsEngine = null;
    /**
     * One marker reused across floors; it has no bitmap until a tick with a valid fix gives it
     * one.
     */
    private OrientationMarker locatorMarker = new OrientationMarker(new GeoPoint(0, 0), null);
    /**
     * The handler picks `headingLocatorBitmap` when the engine reports a heading and this one
     * otherwise; both stay null unless `setLocationMarker` supplies resources.
     */
    private Bitmap normalLocatorBitmap = null;
    private Bitmap headingLocatorBitmap = null;
    /**
     * Fill paint of the accuracy circle; `setLocationMarker` can replace it.
     */
    private Paint locatorPaint;


    public SAILSMapView(final Context context) {
        this(context, null);
    }

    public SAILSMapView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        // Kept for resource lookups in `showGoalMarker` and `setLocationMarker`.
        this.context = context;

        // The route goes into the regular overlays, while the locator and goal lists go into the
        // dynamic overlays, from which the handler adds and removes `locatorOverlay` as the
        // browsed floor matches the engine's floor or not.
        this.getOverlays().add(pathOverlay);
        this.getDynamicOverlays().add(locatorOverlay);
        this.getDynamicOverlays().add(goalOverlay);
        this.setJPGOverlay(jpgOverlay);
        // The JPG overlay gets a back-reference to this view before any floor image is loaded into
        // it.
        jpgOverlay.mMapView = this;

        // Light blue fill at alpha 40 of 255, so the accuracy area stays see-through.
        locatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        locatorPaint.setStyle(Paint.Style.FILL);
        locatorPaint.setColor(Color.rgb(53, 179, 229));
        locatorPaint.setAlpha(40);
        locatorPaint.setStrokeWidth(5);
        locatorPaint.setStrokeJoin(Paint.Join.ROUND);

        String pkg = "ipsmap";
        // The comparison holds as written, so after construction `lockMapRotation` is true even
        // though its field initializer runs first with false.
        if (pkg.equals("ipsmap")) {
            lockMapRotation = true;
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, so a
     * subsampled result is still larger than the request. For example, a 2000×1500 image with
     * width 384 and height 512 gives halves of 1000 and 750; 750 > 512 and 1000 > 384 give 2, then
     * 375 fails, so 2 is returned and the decode is 1000×750. An image no larger than the request
     * on either side gives 1.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        int inSampleSize = 1;

        if (imageHeight > reqHeight || imageWidth > reqWidth) {

            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes the raw resource at full size and closes the stream in `finally`, so it is released
     * even if decoding throws.
     */
    private Bitmap decodeRawBitmap(final Context context, final int resId) {
        InputStream stream = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(stream, null, this.createDecodeOptions(1));
        } finally {
            BuildingClient.closeQuietly(stream);
        }
    }

    /**
     * Converts dp to pixels with rounding, for example density 2.0 and 24 dp give 48.5, then 48
     * px. It returns a square bitmap, so a non-square source is stretched. Without resources it
     * assumes density 1.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int dp) {
        float density = this.getResources() != null ? this.getResources().getDisplayMetrics().density : 1.0f;
        int pixel = (int) (density * dp + 0.5f);
        return Bitmap.createScaledBitmap(bitmap, pixel, pixel, true);
    }

    /**
     * Needs two decodes of the same path: the first reads only the bounds that
     * `calculateInSampleSize` needs, and the second decodes the pixels at that sample size.
     */
    static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Only the sample size is set; every other decode option keeps its default.
     */
    private BitmapFactory.Options createDecodeOptions(final int sampleSize) {
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;

        return decodeOptions;
    }

    // When centered and following the heading, shifts the point along the heading by a share of the view height.
    private GeoPoint offsetPointForCenterLock(GeoPoint position, double heading) {
        if (((mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK) && (mode & FOLLOW_PHONE_HEADING) == FOLLOW_PHONE_HEADING) {
            Point pa = getProjection().toPixels(position, null);
            // Both axes use the same length, the view height in dp times `navigationYOffsetRatio`.
            // For example, 1920 px at density 3 is 640 dp, times 0.28 is 179.2. Heading 0 then
            // lowers `y` by 179, moving the point up the screen, and heading 90 raises `x` by 179.
            // `Point` holds ints, so the compound assignments truncate.
            pa.y += (-this.getHeight() / ScreenDensity.density * navigationYOffsetRatio) * Math.cos(Math.toRadians(-heading));
            pa.x += (-this.getHeight() / ScreenDensity.density * navigationYOffsetRatio) * Math.sin(Math.toRadians(-heading));
            position = getProjection().fromPixels(pa.x, pa.y);
        }
        return position;
    }

    /**
     * Loads, at most once per `isBaseMapLoaded`, the engine's map file for the key "-20" as a base
     * map together with the `render.xml` in the same folder. It does nothing when the file or the
     * render file is absent.
     */
    private void loadBaseRenderFile() {
        if (!isBaseMapLoaded) {
            File file = sailsEngine.getMapFile("-20");
            if (file != null) {
                File render = new File(file.getParentFile(), "render.xml");
                if (render.exists()) {
                    loadBaseMap(file, render);
                }
            }
        }
    }

    /**
     * Selects the branch in `loadFloorMap`; `VOID` makes it return false before any view state
     * changes.
     */
    public enum SAILSMapFormat {
        Vector, JPG, VOID;
    }

    /**
     * One overlay instance reused for every JPG floor; `loadFloorMap` clears it before loading a
     * new image.
     */
    MapJPGOverlay jpgOverlay = new MapJPGOverlay(null);
    private boolean lockMapRotation = false;
    /**
     * Share of the view height, measured in dp, by which heading-follow pushes the target point
     * ahead of the locator.
     */
    private double navigationYOffsetRatio = 0.28;

    public interface OnMoveListener {
        public void onMove(int xDiff, int yDiff);
    }

    public interface OnModeChangedListener {
        public void onModeChanged(int mode);
    }

    public interface OnZoomChangedListener {
        public void onZoomChanged(byte zoomLevel);
    }

    /**
     * The list passed in is never empty and is sorted with `LocationRegion.RegionLevelComparator`.
     */
    public interface OnRegionClickListener {
        public void onClick(List<LocationRegion> regionList);
    }

    public interface OnRegionLongClickListener {
        public void onLongClick(List<LocationRegion> regionList);
    }

    /**
     * Fired by `onClick` when the browsed floor has regions but none of the qualifying ones
     * contains the tap.
     */
    public interface OnClickNothingListener {
        public void onClick();
    }

    /**
     * `onFloorChangedBefore` gets the old floor and is skipped on the first load;
     * `onFloorChangedAfter` gets the new floor and fires only when the load succeeds.
     */
    public interface OnFloorChangedListener {
        public void onFloorChangedBefore(String floor);

        public void onFloorChangedAfter(String floor);
    }

    /**
     * Returning true marks the tap as handled. While such a listener is set, pin markers never
     * receive clicks through `onClickWithoutConvert`.
     */
    public interface OnMapClickListener {
        public boolean onClick(int X, int Y);
    }

    // Listener variables
    OnMoveListener moveListener = null;
    /**
     * Each slot holds at most one listener: setting one replaces the previous, and null turns that
     * event off.
     */
    OnModeChangedListener modeChangedListener = null;
    OnZoomChangedListener zoomChangedListener = null;
    OnRegionClickListener regionClickListener = null;
    OnRegionLongClickListener regionLongClickListener = null;
    OnClickNothingListener clickNothingListener = null;
    OnFloorChangedListener floorChangedListener = null;
    OnMapClickListener mapClickListener = null;

    final Context context;

    // ListOverlays
    private ListOverlay locatorOverlay = new ListOverlay();
    private ListOverlay goalOverlay = new ListOverlay();
    private ListOverlay pathOverlay = new ListOverlay();

    // MAP Renderer stuff
    private String currentFloor = "";
    private int minZoom = Integer.MAX_VALUE;
    /**
     * One-shot: the next `loadFloorMap` uses the JPG branch, and that branch clears the flag.
     */
    private boolean forceJpgFormat = false;

    void forceJpgFormat() {
        forceJpgFormat = true;
    }

    OnFeedPathListCallBack feedPathListener = null;

    interface OnFeedPathListCallBack {
        public void onFeed();
    }

    /**
     * Besides storing the callback, it builds a fresh red route polyline at alpha 100 and makes it
     * the only item in `pathOverlay`, so a second call drops the previous route.
     */
    void setFeedPathListCallBack(OnFeedPathListCallBack l) {
        this.feedPathListener = l;

	    /* initialize the pathPaint */
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setColor(Color.RED);
        pathPaint.setAlpha(100);
        pathPaint.setStrokeWidth(5);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
	    /* construct polyline and add to pathOverlay */
        routePolyline = new Polyline(new PolygonalChain(null), pathPaint);

        pathOverlay.getOverlayItems().clear();
        pathOverlay.getOverlayItems().add(routePolyline);
    }

    /**
     * Anchors the drawable bottom-center so its tip sits on the node. The first call creates the
     * marker and adds it to `goalOverlay`; later calls only swap the drawable and move it.
     */
    void showGoalMarker(int drawable, SAILS.GeoNode goalNode) {
        Drawable taxiDrawable = this.context.getResources().getDrawable(drawable);

        if (goalMarker == null) {
            goalMarker = new Marker(new GeoPoint(
                    goalNode.latitude, goalNode.longitude),
                    Marker.boundCenterBottom(taxiDrawable));
            goalOverlay.getOverlayItems().add(goalMarker);
        } else {
            goalMarker.setDrawable(Marker.boundCenterBottom(taxiDrawable));

            goalMarker.setGeoPoint(new GeoPoint(goalNode.latitude, goalNode.longitude));
        }
    }

    /**
     * Membership checks keep the marker from being added twice. Showing has no effect until
     * `showGoalMarker` has created a marker.
     */
    void setGoalMarkerVisible(boolean visible) {
        if (!visible) {
            if (goalOverlay.getOverlayItems().indexOf(goalMarker) >= 0) {
                goalOverlay.getOverlayItems().remove(goalMarker);
            }
        } else {
            if (goalMarker != null) {
                if (goalOverlay.getOverlayItems().indexOf(goalMarker) < 0) {
                    goalOverlay.getOverlayItems().add(goalMarker);
                }
            }
        }
    }


    /**
     * Idempotent: the list membership check prevents a duplicate add or a failed removal.
     */
    void setPathVisible(boolean visible) {
        if (!visible) {
            if (pathOverlay.getOverlayItems().indexOf(routePolyline) >= 0) {
                pathOverlay.getOverlayItems().remove(routePolyline);
            }
        } else {
            if (pathOverlay.getOverlayItems().indexOf(routePolyline) < 0) {
                pathOverlay.getOverlayItems().add(routePolyline);
            }
        }
    }

    /**
     * Only flips the handler's running flag and schedules an immediate tick; it does not start the
     * engine.
     */
    void startLocatorUpdates() {
        locationHandler.resume();
    }

    /**
     * A tick already queued still runs once, but it does not reschedule itself.
     */
    void stopLocatorUpdates() {
        locationHandler.pause();
    }

    /**
     * Only `false` has an effect: it detaches the engine's location-change listener.
     */
    void setAutoRefreshLocation(boolean start) {
        if (!start) {
            sailsEngine.setOnLocationChangeEventListener(null);
        }
    }

    // Event Listeners tree:
    public void setOnModeChangedListener(OnModeChangedListener listener) {
        this.modeChangedListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnZoomChangedListener(OnZoomChangedListener listener) {
        this.zoomChangedListener = listener;
    }

    public void setOnRegionClickListener(OnRegionClickListener listener) {
        this.regionClickListener = listener;
    }

    public void setOnClickNothingListener(OnClickNothingListener listener) {
        this.clickNothingListener = listener;
    }

    public void setOnRegionLongClickListener(OnRegionLongClickListener listener) {
        this.regionLongClickListener = listener;
    }

    public void setOnFloorChangedListener(OnFloorChangedListener listener) {
        this.floorChangedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    @Override
    public void setAnimationToZoom(byte zoomLevel) {
        super.setAnimationToZoom(zoomLevel);
    }

    @Override
    public void setAnimatingToRotationAngle(
            float rotationAngle) {
        super.setAnimatingToRotationAngle(rotationAngle);
    }

    @Override
    public void setAnimationMoveMapTo(GeoPoint point)
    {
        super.setAnimationMoveMapTo(point);
    }

    /**
     * Uses the engine's raw coordinates only when an engine is set and neither value is NaN;
     * otherwise it passes null on.
     */
    public void setAnimationMoveMapToMyLocation() {
        GeoPoint loc = null;
        if (sailsEngine != null && (!Double.isNaN(sailsEngine.getLatitude()) && !Double.isNaN(sailsEngine.getLongitude()))) {
            loc = new GeoPoint(sailsEngine.getLatitude(), sailsEngine.getLongitude());
        }
        setAnimationMoveMapTo(loc);
    }

    @Override
    public float getRotationAngle() {
        return super.getRotationAngle();
    }

    @Override
    public void setRotationAngle(float rotationAngle) {
        super.setRotationAngle(rotationAngle);
    }

    @Override
    public MapViewPosition getMapViewPosition() {
        return super.getMapViewPosition();
    }

    @Override
    public void redraw() {
        super.redraw();
    }

    /**
     * Without a vector map, the extent of the browsed floor's regions; a JPG floor image is
     * stretched over it.
     */
    @Override
    public BoundingBox getFloorBounds() {
        // Bounds from `MapView` take precedence; the region extent is used only when it returns
        // null and the engine has a region list for the browsed floor.
        BoundingBox bounds = super.getFloorBounds();
        List<LocationRegion> regionList = sailsEngine == null ? null : sailsEngine.getLocationRegionList(currentFloor);
        if (bounds != null || regionList == null) {
            return bounds;
        }
        // The starting values are inverted extremes, so the first vertex sets all four limits.
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
        for (LocationRegion region : regionList) {
            for (SAILS.GeoNode node : region.mBoundaryVertexList) {
                minLat = Math.min(minLat, node.latitude);
                maxLat = Math.max(maxLat, node.latitude);
                minLon = Math.min(minLon, node.longitude);
                maxLon = Math.max(maxLon, node.longitude);
            }
        }
        // The strict comparisons return null when there are no vertices or when every vertex
        // shares a latitude or a longitude, giving a zero-width box.
        return minLat < maxLat && minLon < maxLon ? new BoundingBox(minLat, minLon, maxLat, maxLon) : null;
    }

    /**
     * True only when an engine is set and its current floor equals the browsed floor.
     */
    public boolean isInLocationFloor() {
        return sailsEngine != null && sailsEngine.getFloor().equals(currentFloor);
    }

    /**
     * Created during construction, so it runs its ticks on the looper of the thread that built the
     * view.
     */
    private LocationUpdateHandler locationHandler = new LocationUpdateHandler(this);

    /*
     * Handler to schedule location updates.
     */
    static class LocationUpdateHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the view alive; once the view is
         * collected, the next tick stops rescheduling.
         */
        private WeakReference<SAILSMapView> viewRef;

        LocationUpdateHandler(SAILSMapView sailsmapview) {
            viewRef = new WeakReference<SAILSMapView>(sailsmapview);
            // On a single core the tick slows from 20 ms to 100 ms, that is from 50 to 10 ticks
            // per second.
            if (this.getCpuCount() == 1) {
                interval = 100;
            }
        }

        /**
         * Counts sysfs entries named `cpu` followed by digits. If the folder cannot be listed,
         * `listFiles` returns null and the resulting exception leaves the default of 1.
         */
        private int getCpuCount() {
            class CpuDirFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            }

            int cpuCount = 1;
            try {
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(new CpuDirFilter());
                cpuCount = files.length;
            } catch (Exception ex) {
                // keep the single core default
            }
            return cpuCount;
        }

        /**
         * Cleared by `pause` and checked at the end of every tick before the next one is
         * scheduled.
         */
        public boolean running = true;
        public int interval = 20;
        /**
         * Ticks since the last forced recenter; above 150 the map recenters even if the locator
         * has barely moved, which is about 3 s at 20 ms.
         */
        int frameCounter = 0;
        /**
         * When true, the next heading-follow tick rotates the map whatever the size of the heading
         * change.
         */
        boolean headingReset = true;
        /**
         * Exponentially smoothed accuracy radius in map units. It carries over between fixes and
         * is not reset when a fix is invalid.
         */
        private float smoothedRadius = 0;
        private float lastHeading = 0;
        /**
         * Consecutive ticks whose heading drift falls in the small band between about 2.6° and
         * 5.7°.
         */
        private int headingStableCount = 0;

        /**
         * A count of 1000 exceeds 150, and `headingReset` is set, so the next centered tick both
         * recenters and re-rotates.
         */
        void resetFollowState() {
            headingReset = true;
            frameCounter = 1000;
        }

        /**
         * Removing any queued message first keeps at most one tick pending, so calling `resume`
         * repeatedly does not speed up polling.
         */
        public void scheduleUpdate(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        public void onRefresh() {
        }

        public void pause() {
            this.running = false;
        }

        /**
         * A delay of 0 makes the first tick run as soon as the looper reaches it.
         */
        public void resume() {
            this.running = true;
            this.scheduleUpdate(0);
        }

        @Override
        public void handleMessage(Message msg) {
            SAILSMapView sailsmapview = viewRef.get();

            // Ticks without a live view and engine, or with the engine stopped, skip all updates
            // but still reschedule while running.
            if (sailsmapview != null && sailsmapview.sailsEngine != null) {
                if (sailsmapview.sailsEngine.isLocationEngineStarted()) {
				    /*
				     * location update received...
				     */
                    double longitude = sailsmapview.sailsEngine.getLongitude();
                    double latitude = sailsmapview.sailsEngine.getLatitude();
                    double processLongitude = sailsmapview.sailsEngine.getProcessLongitude();
                    double processLatitude = sailsmapview.sailsEngine.getProcessLatitude();
                    double accuracy = sailsmapview.sailsEngine.getAccuracy();
                    // A fix is accepted when latitude, longitude and accuracy are all numbers and,
                    // if the engine uses GPS, the point lies inside the map.
                    if (!Double.isNaN(longitude) && !Double.isNaN(latitude)
                            && !Double.isNaN(accuracy)
                            && !(sailsmapview.sailsEngine.isUseGPS() && !sailsmapview.isInMap(
                            new GeoPoint(Double.isNaN(latitude) ? 0.0 : latitude, Double.isNaN(longitude) ? 0.0 : longitude)))) {
                        if (sailsmapview.sailsEngine.getFloor().equals(sailsmapview.currentFloor)) {

                            if (!sailsmapview.getDynamicOverlays().contains(sailsmapview.locatorOverlay)) {
                                sailsmapview.getDynamicOverlays().add(sailsmapview.locatorOverlay);
                            }

                            // The marker and circle use the engine's processed coordinates, while
                            // the validity and floor-switch checks use the raw ones.
                            GeoPoint gp = new GeoPoint(processLatitude, processLongitude);

                            sailsmapview.locatorMarker.setGeoPoint(gp);
                            if (sailsmapview.accuracyCircle != null) {
                                sailsmapview.accuracyCircle.setGeoPoint(gp);

                                double a = 0.98;
                                double b = 0.02;
                                // Each tick keeps 98% of the previous radius and adds 2% of
                                // accuracy × map scale. For example, starting at 0 with accuracy 5
                                // and scale 10 (target 50), the first tick gives 1.0, and after
                                // about 35 ticks (0.7 s at 20 ms) it reaches about 25, half the
                                // target.
                                smoothedRadius = (float) (smoothedRadius * a + sailsmapview.sailsEngine.getAccuracy() * b * sailsmapview.sailsEngine.getMapScale());

                                sailsmapview.accuracyCircle.setRadius(smoothedRadius);
                            }

                            // The marker always turns to the user heading; only the bitmap depends
                            // on heading availability.
                            float heading = (float) sailsmapview.sailsEngine.getUserHeading();
                            if (sailsmapview.sailsEngine.isHeadingAvailable()) {
                                sailsmapview.locatorMarker.setBitmap(sailsmapview.headingLocatorBitmap);
                                sailsmapview.locatorMarker.setRotation(heading);
                            } else {
                                sailsmapview.locatorMarker.setBitmap(sailsmapview.normalLocatorBitmap);
                                sailsmapview.locatorMarker.setRotation(heading);
                            }

                            if (sailsmapview.lockMapRotation) {
                                // This happens after the marker is rotated, so only the map-follow
                                // logic below uses the engine's map-view rotation.
                                heading = (float) sailsmapview.sailsEngine.getMapViewRotation();
                            }

                            /* Process the Center Lock flag */
                            if ((sailsmapview.mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK) {
                                /* Calculate the point offset between steering heading direction and the center */
                                GeoPoint center = sailsmapview.offsetPointForCenterLock(gp, heading);

                                // Both points are compared in screen pixels: the target point and
                                // the current map center.
                                Point pa = sailsmapview.getProjection().toPixels(center, null);
                                Point pb = sailsmapview.getProjection().toPixels(sailsmapview.getMapViewPosition().getCenter(), null);
                                // move map if center point move beyond the threshold
                                if (Math.pow((Math.pow((pa.x - pb.x), 2) + Math.pow((pa.y - pb.y), 2)), 0.5) / ScreenDensity.density > 35
                                        || frameCounter > 150) {

                                    sailsmapview.setAnimationMoveMapTo(sailsmapview.offsetPointForCenterLock(gp, heading));
                                    frameCounter = 0;
                                }
                                if ((sailsmapview.mode & FOLLOW_PHONE_HEADING) == FOLLOW_PHONE_HEADING && sailsmapview.sailsEngine.isHeadingAvailable()) {
                                    // Comparing cosines handles wrap-around: 359° against 1° is a
                                    // 358° difference with the same cosine as 2°. Below 0.995
                                    // means more than about 5.7°, which rotates at once; below
                                    // 0.999 means more than about 2.6°.
                                    if (Math.cos(Math.toRadians((lastHeading - heading))) < 0.995 || headingReset) {
                                        lastHeading = heading;
                                        // The map turns by the negative heading so the walking
                                        // direction points up the screen.
                                        sailsmapview.setAnimatingToRotationAngle(-heading);
                                        sailsmapview.setAnimationMoveMapTo(sailsmapview.offsetPointForCenterLock(gp, heading));
                                        frameCounter = 0;
                                        headingStableCount = 0;
                                    } else if (Math.cos(Math.toRadians((lastHeading - heading))) < 0.999) {
                                        headingStableCount++;
                                    } else {
                                        headingStableCount = 0;
                                    }
                                    // After 21 consecutive ticks of small drift, the next tick
                                    // forces a rotation even though no single step crossed 5.7°.
                                    if (headingStableCount > 20) {
                                        headingStableCount = 0;
                                        headingReset = true;
                                    } else {
                                        headingReset = false;
                                    }
                                }
                            } else {
                                // Without center lock the flag stays set, so turning lock on
                                // rotates the map on its first tick.
                                headingReset = true;
                            }
                        } else {
                            // When the engine is on another floor, the locator overlay is removed
                            // from the map being browsed.
                            if (sailsmapview.getDynamicOverlays().contains(sailsmapview.locatorOverlay)) {
                                sailsmapview.getDynamicOverlays().remove(sailsmapview.locatorOverlay);
                            }
                        }
                    } else {
                        if (sailsmapview.locatorMarker != null) {
                            sailsmapview.locatorMarker.setBitmap(null);
                        }
                        if (sailsmapview.accuracyCircle != null) {
                            sailsmapview.accuracyCircle.setRadius(0);
                        }
                        // After an invalid fix the marker bitmap is cleared and the circle
                        // collapses. Setting the counter to 100 means a forced recenter comes
                        // about 50 ticks after fixes resume, rather than 150.
                        frameCounter = 100;
                    }

                    // Floor switching is checked on every tick with the engine started, including
                    // ticks whose fix was rejected, as long as the engine names a floor and the
                    // coordinates are numbers.
                    if (!sailsmapview.sailsEngine.getFloor().equals(
                            sailsmapview.currentFloor)) {
                        if ((sailsmapview.mode & AUTO_FLOOR_SWITCH) == AUTO_FLOOR_SWITCH) {
                            if (!sailsmapview.sailsEngine.getFloor().equals("")
                                    && !Double.isNaN(longitude)
                                    && !Double.isNaN(latitude)) {
                                sailsmapview.loadCurrentLocationFloorMap();
                            }
                        }
                    }
                    frameCounter++;

                    // Redraws after every tick while the engine is running, even when nothing
                    // moved.
                    sailsmapview.invalidate();
                }
            }

            // Keeps polling as long as the handler runs and the view is alive, whether or not the
            // engine is started.
            if (running && sailsmapview != null) {
                scheduleUpdate(interval);
            }
        }
    }

    /**
     * Sets the share of the view height used by `offsetPointForCenterLock`; the default is 0.28.
     */
    public void setNavigationModeYOffsetHeightRatio(double heightRatio) {
        navigationYOffsetRatio = heightRatio;
    }

    /**
     * True makes heading-follow use the engine's map-view rotation instead of the user heading.
     */
    public void lockMapRotationOnTraceAngle(boolean lockMapRotation) {
        this.lockMapRotation = lockMapRotation;
    }

    /**
     * Returns true without reloading when the engine's floor is already browsed. It reads
     * `sailsEngine` before any null check, so an engine must be set.
     */
    public boolean loadCurrentLocationFloorMap() {
        if (currentFloor.equals(sailsEngine.getFloor())) {
            return true;
        }
        return loadFloorMap(sailsEngine.getFloor());
    }

    /**
     * Returns false when there is no engine, the format is `VOID`, or a vector file, `render.xml`
     * or image file is absent. For the file cases, `currentFloor` has already changed and the map
     * has been cleared before the check.
     */
    public boolean loadFloorMap(String floor) {
        if (sailsEngine == null) {
            return false;
        }
        // Loads the base map first, if it is not already loaded, so it exists before any floor
        // map.
        loadBaseRenderFile();

        SAILSMapFormat format;
        if (forceJpgFormat) {
            format = SAILSMapFormat.JPG;
        } else {
            format = sailsEngine.getMapFormat(floor);
        }

        if (format == SAILSMapFormat.VOID) {
            return false;
        }

        // Reloading the same floor keeps a running animation; only a real floor change stops it.
        if (!currentFloor.equals(floor)) {
            stopAnimation();
        }

        // An empty `currentFloor` marks the first load, which has no previous floor to report.
        if (floorChangedListener != null && !currentFloor.equals("")) {
            floorChangedListener.onFloorChangedBefore(currentFloor);
        }

        currentFloor = floor;

        // The marker managers are refreshed only after `currentFloor` holds the new floor.
        markerManager.refreshMarkers();

        pinMarkerManager.refreshMarker();

        // When the engine is on another floor, center lock is dropped through `setCenterLock`,
        // which also notifies the mode listener.
        if (sailsEngine.getFloor().equals(currentFloor)) {
            if (!this.getDynamicOverlays().contains(locatorOverlay)) {
                this.getDynamicOverlays().add(locatorOverlay);
            }
        } else {
            this.setCenterLock(false);
        }

        // Clears the map and detaches the JPG overlay for both formats, so nothing from the
        // previous floor stays on screen.
        this.clearMap();
        this.setJPGOverlay(null);
        this.redraw();

        if (format == SAILSMapFormat.Vector) {
            File file = sailsEngine.getMapFile(floor);
            if (file == null) {
                return false;
            }
            File render = new File(file.getParentFile(), "render.xml");
            if (!render.exists()) {
                return false;
            }
            this.setMapAndRenderFile(file, render);

            this.setJPGOverlay(null);

            if (floorChangedListener != null) {
                floorChangedListener.onFloorChangedAfter(currentFloor);
            }

            return true;
        } else if (format == SAILSMapFormat.JPG) {
            // Consumes the one-shot flag from `forceJpgFormat()`.
            forceJpgFormat = false;
            File file = sailsEngine.getImageFile(floor);
            if (file == null) {
                return false;
            }
            // Any image already held by the shared overlay is released before the new one is
            // loaded.
            if (jpgOverlay.isLoadMap()) {
                jpgOverlay.clear();
            }
            // Asks for at least 384 px wide and 512 px high; large images are halved repeatedly
            // and stay above that size.
            Bitmap bitmap = SAILSMapView.decodeSampledFile(file, 128 * 3, 128 * 4);
            jpgOverlay.loadJPGMap(bitmap);

            this.setJPGOverlay(jpgOverlay);
            this.getRidOfMapBoundary();
            // JPG floors get a fixed zoom range of 14 to 22 and drop the map boundary.
            this.getMapZoomControls().setZoomLevelMin((byte) 14);
            this.getMapZoomControls().setZoomLevelMax((byte) 22);

            this.clearMap();
            this.redrawMapItems();
            // Each JPG floor opens at zoom 15 on the bitmap's center, with rotation reset to 0.
            this.getMapViewPosition().setMapPosition(new MapPosition(jpgOverlay.getBMPCenter(), (byte) 15));
            this.setRotationAngle(0);

            if (floorChangedListener != null) {
                floorChangedListener.onFloorChangedAfter(currentFloor);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The mode listener is notified on every call, even when the bit was already in the requested
     * state.
     */
    public void setCenterLock(boolean lock) {
        if (lock) {
            mode |= LOCATION_CENTER_LOCK;
            if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(mode);
            }
        } else {
            mode &= ~LOCATION_CENTER_LOCK;
            if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(mode);
            }
        }
    }

    /**
     * Snapshots taken by `onPause` so that `onResume` restores only what was active.
     */
    private boolean wasLocating = false;
    private boolean routingWasEnabled = false;
    private boolean wasTicking = false;

    /**
     * Stops polling, the locating engine and routing, remembering each one's state first.
     */
    public void onPause() {
        this.wasTicking = locationHandler.running;
        locationHandler.pause();
        if (sailsEngine != null) {
            this.wasLocating = sailsEngine.isLocationEngineStarted();
            sailsEngine.stopLocatingEngine();
        }

        this.routingWasEnabled = false;

        if (routingManager != null && routingManager.routingEnabled) {
            this.routingWasEnabled = true;
            routingManager.routingEnabled = false;
        }
    }

    /**
     * Restarting the engine also shows the locator, which resumes polling even if it was not
     * ticking before.
     */
    public void onResume() {
        if (this.wasTicking) {
            locationHandler.resume();
        }
        if (sailsEngine != null && wasLocating) {
            sailsEngine.startLocatingEngine();
            setLocatorMarkerVisible(true);
        }

        if (this.routingWasEnabled) {
            routingManager.routingEnabled = true;
            routingManager.sleep(2000);
        }
    }

    /**
     * Tests only the center-lock bit, whatever other flags are set.
     */
    public boolean isCenterLock() {
        return (this.mode & LOCATION_CENTER_LOCK) != 0;
    }

    public void clear() {
        this.clearMap();
    }

    public void enableRotate(boolean enable) {
        this.rotationEnabled = enable;
    }

    public void enableZoomInOut(boolean enable) {
        this.zoomInOutEnabled = enable;
    }

    /**
     * Hides the empty-string state of `currentFloor` from callers.
     */
    public String getCurrentBrowseFloorName() {
        return currentFloor.equals("") ? null : currentFloor;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public PinMarkerManager getPinMarkerManager() {
        return pinMarkerManager;
    }

    /**
     * Registers this view with the engine only if the engine has none yet, and creates the routing
     * manager once. It also stores the display density in `ScreenDensity.density`, which every dp
     * conversion in the handler divides by.
     */
    public void setSAILSEngine(SAILS sailsEngine) {
        this.sailsEngine = sailsEngine;
        if (this.sailsEngine.mapView == null) {
            this.sailsEngine.mapView = this;
        }
        if (this.routingManager == null) {
            this.routingManager = new PathRoutingManager(this);
        }

        ScreenDensity.density = this.getResources().getDisplayMetrics().density;
    }

    /**
     * Hiding pauses polling and removes both the marker and its circle. Showing always resumes
     * polling and, when the marker is absent, adds a fresh circle ahead of it with radius 0 and no
     * bitmap until a valid fix arrives.
     */
    public void setLocatorMarkerVisible(boolean visible) {
        if (!visible) {
            locationHandler.pause();
            if (locatorOverlay.getOverlayItems().indexOf(locatorMarker) >= 0) {
                locatorOverlay.getOverlayItems().remove(locatorMarker);
                locatorOverlay.getOverlayItems().remove(accuracyCircle);
            }
        } else {
            if (locatorMarker != null) {
                if (!this.getDynamicOverlays().contains(locatorOverlay)) {
                    this.getDynamicOverlays().add(locatorOverlay);
                }
                if (locatorOverlay.getOverlayItems().indexOf(locatorMarker) < 0) {
                    locatorMarker.setBitmap(null);
                    accuracyCircle = new Circle(new GeoPoint(0, 0), 0,
                            locatorPaint, null);
                    accuracyCircle.setRadius(0);
                    locatorOverlay.getOverlayItems().add(accuracyCircle);
                    locatorOverlay.getOverlayItems().add(locatorMarker);
                }
            }
            locationHandler.resume();
        }
    }

    @Override
    public void autoSetMapZoomAndView(List<GeoPoint> list) {
        super.autoSetMapZoomAndView(list);
    }

    @Override
    public void autoSetMapZoomAndView() {
        super.autoSetMapZoomAndView();
    }

    @Override
    protected boolean onClickWithoutConvert(int offsetTouchPointX, int offsetTouchPointY) {
        // With a map-click listener set, the pin-marker hit test is skipped entirely. The method
        // returns true only when that listener consumes the tap, and false after a pin-marker
        // click.
        if (mapClickListener != null) {
            if (this.mapClickListener.onClick(offsetTouchPointX, offsetTouchPointY)) {
                return true;
            }
        } else {
            if (this.getPinMarkerManager().markerClickListener != null) {
                MarkerManager.LocationRegionMarker marker = this.getPinMarkerManager().getMarkerAt(offsetTouchPointX, offsetTouchPointY);
                if (marker != null) {
                    this.getPinMarkerManager().markerClickListener.OnClick(marker);
                }
            }
        }
        return false;
    }

    @Override
    protected void onClick(int offsetTouchPointX, int offsetTouchPointY) {
        if (sailsEngine != null) {
            // Pin markers see every tap. Region lookup runs only if a region or nothing listener
            // is set and the floor has a region list; otherwise neither fires.
            this.getPinMarkerManager().onMapClick(offsetTouchPointX, offsetTouchPointY, sailsEngine);
            if (regionClickListener != null || clickNothingListener != null) {

                List<LocationRegion> regionList = sailsEngine.getLocationRegionList(currentFloor);
                List<LocationRegion> regions = new ArrayList<LocationRegion>();
                if (regionList != null) {
                    GeoPoint p = getProjection().fromPixels(offsetTouchPointX, offsetTouchPointY);
                    for (LocationRegion region : regionList) {
                        // Regions with no type count as hits, while regions typed boundary,
                        // freedom, plaza, lock or parking are ignored for taps.
                        if (region.isInRegion(p.longitude, p.latitude) &&
                                (region.type == null || (!region.type.equals("boundary") && !region.type.equals("freedom") && !region.type.equals("plaza") && !region.type.equals("lock") && !region.type.equals("parking")))) {
                            regions.add(region);
                        }
                    }

                    if (regions.size() > 0) {
                        // sort in order..
                        Collections.sort(regions, new LocationRegion.RegionLevelComparator());
                        if (regionClickListener != null) {
                            regionClickListener.onClick(regions);
                        }
                    } else {
                        if (clickNothingListener != null) {
                            clickNothingListener.onClick();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Unlike `onClick`, long taps apply no type filter, and an empty result fires nothing.
     */
    @Override
    protected void onLongClick(int offsetTouchPointX, int offsetTouchPointY) {
        super.onLongClick(offsetTouchPointX, offsetTouchPointY);
        if (sailsEngine != null && regionLongClickListener != null) {
            List<LocationRegion> regionList = sailsEngine.getLocationRegionList(currentFloor);
            List<LocationRegion> regions = new ArrayList<LocationRegion>();
            if (regionList != null) {
                GeoPoint p = getProjection().fromPixels(offsetTouchPointX, offsetTouchPointY);
                for (LocationRegion region : regionList) {
                    if (region.isInRegion(p.longitude, p.latitude))
                        regions.add(region);
                }
                if (regions.size() > 0) {
                    // sort in order..
                    Collections.sort(regions, new LocationRegion.RegionLevelComparator());
                    regionLongClickListener.onLongClick(regions);
                }
            }
        }
    }

    @Override
    protected void onMove(int diffX, int diffY) {
        super.onMove(diffX, diffY);
        // Any drag cancels both centering and heading-follow unless `ALWAYS_LOCK_MAP` is set; the
        // mode listener hears about it even if neither bit was set.
        if ((mode & ALWAYS_LOCK_MAP) != ALWAYS_LOCK_MAP) {
            mode = mode & ~LOCATION_CENTER_LOCK & ~FOLLOW_PHONE_HEADING;
            if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(mode);
            }
        }

        if (moveListener != null) {
            moveListener.onMove(diffX, diffY);
        }
    }

    @Override
    protected void onRotate() {
        // Rotating cancels only heading-follow, so centering continues at the user's chosen angle.
        if ((mode & ALWAYS_LOCK_MAP) != ALWAYS_LOCK_MAP) {
            mode = mode & ~FOLLOW_PHONE_HEADING;
            if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(mode);
            }
        }
    }

    @Override
    public void onZoomLevelChange(byte newZoomLevel) {
        // `MapView` handles the zoom change first, then the listener receives the new level.
        super.onZoomLevelChange(newZoomLevel);

        if (zoomChangedListener != null) {
            zoomChangedListener.onZoomChanged(newZoomLevel);
        }
    }

    public PathRoutingManager getRoutingManager() {
        return routingManager;
    }

    /**
     * The locating state saved is the snapshot from the last `onPause`, and it is saved only when
     * an engine is set.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("sailsmap_floor", currentFloor);
        state.putInt("sailsmap_mode", mode);
        if (sailsEngine != null) {
            state.putBoolean("sailsmap_sailsengine_started", wasLocating);
        }
    }

    @Override
    public void loadSavedInstanceState(Bundle state) {
        super.loadSavedInstanceState(state);
        // The floor loads first, and that load succeeds only when an engine is already set.
        this.loadFloorMap(state.getString("sailsmap_floor"));

        if (state.getBoolean("sailsmap_sailsengine_started", false) && sailsEngine != null) {
            sailsEngine.startLocatingEngine();

            Runnable setLocatorMarker = new Runnable() {
                @Override
                public void run() {
                    setLocatorMarkerVisible(true);
                }
            };

            // The locator is shown 100 ms later on this thread's looper, after the restarted
            // engine has had time to run.
            Handler handler = new Handler();
            handler.postDelayed(setLocatorMarker, 100);
        }
        // Restored last and assigned directly, so neither the mode listener nor `resetFollowState`
        // runs.
        mode = state.getInt("sailsmap_mode", GENERAL);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Does nothing when the mode is unchanged. Center lock without heading-follow turns the map
     * back to 0°, and resetting the follow state makes the next tick recenter and re-rotate.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if (((mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK) && (mode & FOLLOW_PHONE_HEADING) != FOLLOW_PHONE_HEADING) {
                this.setAnimatingToRotationAngle(0);
            }
            locationHandler.resetFollowState();
            if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(mode);
            }
        }
    }

    public void setZoomLevelMin(byte zoomLevelMin) {
        this.getMapZoomControls().setZoomLevelMin(zoomLevelMin);
    }

    /**
     * Since a pixel threshold decides recentering, the follow state is reset 300 ms after the zoom
     * so the next tick recenters at the new scale.
     */
    @Override
    public void zoomIn() {
        super.zoomIn();
        // wait 300ms as a time interval to to renewal the locator
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationHandler.resetFollowState();
            }
        }, 300);
    }

    @Override
    public void zoomOut() {
        super.zoomOut();
        // wait 300ms as a time interval to renewal the locator
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationHandler.resetFollowState();
            }
        }, 300);
    }

    /**
     * A resource id of 0 keeps the previous bitmap; others are decoded at full size and scaled to
     * `size`×`size` dp. A non-null paint replaces the circle paint and removes the marker and
     * circle, so the closing call rebuilds the circle with it. With a null paint the existing
     * items stay, and the next tick picks up the new bitmaps.
     */
    public void setLocationMarker(int normalResId, int headingResId, Paint paintAccuracy, int size) {
        if (normalResId != 0) {
            normalLocatorBitmap = decodeRawBitmap(context, normalResId);
            normalLocatorBitmap = scaleBitmap(normalLocatorBitmap, size);
        }
        if (headingResId != 0) {
            headingLocatorBitmap = decodeRawBitmap(context, headingResId);
            headingLocatorBitmap = scaleBitmap(headingLocatorBitmap, size);
        }
        if (paintAccuracy != null) {
            this.locatorPaint = paintAccuracy;
            locatorOverlay.getOverlayItems().remove(locatorMarker);
            locatorOverlay.getOverlayItems().remove(accuracyCircle);
        }
        setLocatorMarkerVisible(true); // flush
    }
}
