/*
 * Tests SAILSMapView on the sample building under native graphics. Views are measured and laid out
 * at 480×800, so the centre pixel (240, 400) is the map centre. Touches are fed through
 * dispatchTouchEvent, and the main looper is idled past the platform's double-tap and long-press
 * timeouts so that gestures complete. Listeners record events as strings, and drawn pixels are
 * read back from a bitmap. The tests cover gestures and saved state, centre lock, region markers
 * and the pin, and a vector floor drawn from an OSM file with a render theme.
 */
package com.fenrovia.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E3: a floor shown on SAILSMapView, with taps, long presses, drags, zoom, rotation and saved state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowFloorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Exact 480×800 measure specs and a matching layout give the view a fixed size without a
     * window, so touch coordinates and pixel reads refer to known places.
     */
    static SAILSMapView mapView(SAILS sails) {
        SAILSMapView view = new SAILSMapView(RuntimeEnvironment.getApplication());
        view.setSAILSEngine(sails);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The down time and event time are both now, so each event stands alone; the event is recycled
     * once the view has handled it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Idling past the double-tap timeout after lifting lets the gesture handling report a single
     * tap instead of waiting for a second one.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    /**
     * Draws the whole view into a new ARGB bitmap on each call, so the colour reflects the view's
     * state at the moment of the call.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void showsAFloorAndTurnsGesturesIntoRegions() throws Exception {
        SAILS sails = SampleBuilding.load();
        SAILSMapView view = mapView(sails);
        final List<String> events = new ArrayList<>();
        view.setOnFloorChangedListener(new SAILSMapView.OnFloorChangedListener() {
            public void onFloorChangedBefore(String floor) { events.add("before " + floor); }
            public void onFloorChangedAfter(String floor) { events.add("after " + floor); }
        });
        view.setOnRegionClickListener(regions -> events.add("click " + regions.get(0).label));
        view.setOnRegionLongClickListener(regions -> events.add("long " + regions.get(0).label + " of " + regions.size()));
        view.setOnClickNothingListener(() -> events.add("nothing"));
        view.setOnZoomChangedListener(zoom -> events.add("zoom " + zoom));
        view.setOnMoveListener((dx, dy) -> events.add("move " + dx));
        view.setViewChangedCallback(() -> events.add("rotated"));

        // F1 is a JPG floor: its image covers the floor's regions and opens at zoom 15.
        assertTrue(view.loadFloorMap("F1"));
        view.setMode(SAILSMapView.LOCATION_CENTER_LOCK);
        assertTrue(view.isInMap(new GeoPoint(32.0602, 118.7804)));
        assertFalse(view.isInMap(new GeoPoint(32.0610, 118.7804)));
        int floorImage = pixel(view, 240, 400);
        // The centre must be fully opaque and differ from rgb(238, 238, 238), which shows the
        // floor image was drawn there.
        assertTrue(Color.alpha(floorImage) == 255 && floorImage != Color.rgb(238, 238, 238));

        // Centred on store A101 at zoom 19: a tap there clicks it, a long press lists it and the hall.
        view.getMapViewPosition().setMapPosition(new MapPosition(new GeoPoint(32.06005, 118.7803), (byte) 19));
        tap(view, 240, 400);
        // Holding the touch down past the long-press timeout before lifting makes this a long
        // press, and it reports A101 together with the hall, 2 regions.
        touch(view, MotionEvent.ACTION_DOWN, 240, 400);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(view, MotionEvent.ACTION_UP, 240, 400);
        // Turned a quarter clockwise, the stairs east of A101 show below it; a tap there finds them.
        view.setRotationAngle(90);
        // y = 550 is 150 px below the centre, where the stairs appear after the quarter turn; y =
        // 30, near the top edge, hits no region and reports "nothing".
        tap(view, 240, 550);
        tap(view, 240, 30);

        // A drag to the right on the turned map pulls the map north: the centre goes south.
        touch(view, MotionEvent.ACTION_DOWN, 240, 400);
        touch(view, MotionEvent.ACTION_MOVE, 290, 400);
        touch(view, MotionEvent.ACTION_MOVE, 340, 400);
        touch(view, MotionEvent.ACTION_UP, 340, 400);
        GeoPoint center = view.getMapViewPosition().getCenter();
        assertTrue(center.latitude < 32.06005);
        assertEquals(118.7803, center.longitude, 1e-6);
        assertFalse(view.isCenterLock());
        // Zooms from 19 to 20; idling 400 ms lets the zoom settle before its event is checked.
        view.zoomIn();
        idle(400);

        // The events come in exactly this order, starting with the initial zoom 15 that
        // loadFloorMap reports before "after F1".
        assertEquals(java.util.Arrays.asList("zoom 15", "after F1", "zoom 19", "click A101", "long A101 of 2", "rotated",
                "click Stairs", "nothing", "move 50", "move 50", "zoom 20"), events);

        // Saved state brings back the floor, the mode, the position and the rotation.
        Bundle state = new Bundle();
        // A fresh view restores from the Bundle; idling 100 ms lets it finish before the floor,
        // mode, zoom, rotation and centre are compared.
        view.onSaveInstanceState(state);
        SAILSMapView restored = mapView(sails);
        restored.loadSavedInstanceState(state);
        idle(100);
        assertEquals("F1", restored.getCurrentBrowseFloorName());
        assertEquals(view.getMode(), restored.getMode());
        assertEquals(20, restored.getMapViewPosition().getZoomLevel());
        assertEquals(90, restored.getRotationAngle(), 0);
        assertEquals(center.latitude, restored.getMapViewPosition().getCenter().latitude, 1e-9);
    }

    @Test
    public void centreLockFollowsTheUserOnTheUsersFloorOnly() throws Exception {
        SAILS sails = SampleBuilding.load();
        // The simulated position is set before the engine starts, and 600 ms of idling lets the
        // locked map centre move onto it.
        SampleBuilding.standAt(sails, "F1", 118.7806, 32.0602);
        sails.startLocatingEngine();
        SAILSMapView view = mapView(sails);
        view.loadFloorMap("F1");
        view.setMode(SAILSMapView.LOCATION_CENTER_LOCK);
        view.setLocatorMarkerVisible(true);
        idle(600);
        GeoPoint center = view.getMapViewPosition().getCenter();
        assertEquals(32.0602, center.latitude, 1e-7);
        assertEquals(118.7806, center.longitude, 1e-7);
        // browsing the other floor drops the lock
        view.loadFloorMap("F2");
        assertFalse(view.isCenterLock());
        sails.stopLocatingEngine();
    }

    @Test
    public void regionMarkersShowOnTheirFloorAndThePinAnswersTaps() throws Exception {
        SAILS sails = SampleBuilding.load();
        SAILSMapView view = mapView(sails);
        view.loadFloorMap("F1");
        view.getMapViewPosition().setMapPosition(new MapPosition(new GeoPoint(32.06005, 118.7803), (byte) 19));
        android.graphics.drawable.ShapeDrawable blue = new android.graphics.drawable.ShapeDrawable();
        blue.setIntrinsicWidth(20);
        blue.setIntrinsicHeight(20);
        blue.getPaint().setColor(Color.BLUE);
        view.getMarkerManager().setLocationRegionMarker(SampleBuilding.region(sails, "A101"), blue);
        // The blue marker for A101 shows 5 px above the centre on F1; after switching to F2 at the
        // same position, that pixel is no longer blue.
        assertEquals(Color.BLUE, pixel(view, 240, 395));
        view.loadFloorMap("F2");
        view.getMapViewPosition().setMapPosition(new MapPosition(new GeoPoint(32.06005, 118.7803), (byte) 19));
        assertTrue(pixel(view, 240, 395) != Color.BLUE);

        // with a pin listener a tap drops the pin on the region; a tap on the pin is the pin's click
        view.loadFloorMap("F1");
        view.getMapViewPosition().setMapPosition(new MapPosition(new GeoPoint(32.06005, 118.7803), (byte) 19));
        final List<String> pinClicks = new ArrayList<>();
        view.getPinMarkerManager().setOnMarkerClickListener(marker -> pinClicks.add(marker.getLocationRegion().label));
        // The first tap drops the pin on A101, and the second, 10 px higher, lands on the pin, so
        // the listener records one click for A101.
        tap(view, 240, 400);
        tap(view, 240, 390);
        assertEquals("[A101]", pinClicks.toString());
        assertTrue(view.getPinMarkerManager().getMarkerAt(240, 390) != null);
        // A tap near the top edge, away from any region, removes the pin.
        tap(view, 240, 30);
        assertTrue(view.getPinMarkerManager().getMarkerAt(240, 390) == null);
    }

    @Test
    public void vectorFloorFitsAndHoldsTheCentreInside() throws Exception {
        SAILS sails = SampleBuilding.load();
        SAILSMapView view = mapView(sails);
        // The F1 OSM file is copied under a .map name and paired with a theme that fills stores
        // orange and other regions white with a black outline.
        File map = tmp.newFile("F1.map");
        Files.copy(new File("stubs/server/data/building/sample01/F1.osm").toPath(), map.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File render = tmp.newFile("render.xml");
        try (FileWriter w = new FileWriter(render)) {
            w.write("<rendertheme><area k=\"region\" v=\"store\" fill=\"#FF8800\"/>"
                    + "<area k=\"region\" v=\"*\" fill=\"#FFFFFF\" stroke=\"#000000\"/></rendertheme>");
        }
        view.setMapAndRenderFile(map, render);
        // fitted to the floor
        assertTrue(view.isInMap(new GeoPoint(32.0602, 118.7804)));
        assertTrue(view.getMapViewPosition().getZoomLevel() >= 19);

        // a drag far off the floor ends with the centre back on its edge
        touch(view, MotionEvent.ACTION_DOWN, 240, 400);
        touch(view, MotionEvent.ACTION_MOVE, 240, 600);
        for (int y = 800; y <= 4000; y += 400)
            touch(view, MotionEvent.ACTION_MOVE, 240, y);
        touch(view, MotionEvent.ACTION_UP, 240, 4000);
        assertEquals(32.0604, view.getMapViewPosition().getCenter().latitude, 1e-6);
    }
}
