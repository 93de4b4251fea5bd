/*
 * Drives PathRoutingManager on a SAILSMapView over the sample building, with a Recorder listener
 * capturing the callback sequence and the distances reported. routeFromMe places the simulated
 * user on F1, starts locating, opens F1 and routes from MY_LOCATION to a named region. The tests
 * then move the simulated position and idle the main looper so that re-routing, floor-switch info
 * and arrival are reported. routeMode is static, so the @After hook puts it back after each test.
 */
package com.fenrovia.engine;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.fenrovia.engine.ShowFloorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E10: guided navigation through PathRoutingManager, drawn on SAILSMapView. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenrovia.engine")
public class GuidedNavigationTest {

    /**
     * A mode such as ELEVATOR_ONLY would otherwise carry into later tests through the static
     * field.
     */
    @After
    public void resetMode() {
        PathRoutingManager.routeMode = PathRoutingManager.NORMAL_ROUTING;
    }

    /**
     * A 20 by 20 oval used as the start and target marker, so the route overlay has a drawable
     * with a size.
     */
    private static ShapeDrawable pin() {
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.setIntrinsicWidth(20);
        d.setIntrinsicHeight(20);
        return d;
    }

    /**
     * Keeps the callback history plus the latest switch list and distances; -1 means that distance
     * was never reported.
     */
    static class Recorder implements PathRoutingManager.OnRoutingUpdateListener {
        final List<String> events = new ArrayList<>();
        List<PathRoutingManager.SwitchFloorInfo> switches;
        int total = -1, transfer = -1, transferType;

        /**
         * A repeat of the last event is dropped, so repeated callbacks collapse: success, drawn,
         * drawn is stored as [success, drawn].
         */
        private void add(String e) {
            if (events.isEmpty() || !events.get(events.size() - 1).equals(e))
                events.add(e);
        }

        public void onArrived(LocationRegion lr) { add("arrived " + lr.label); }
        public void onPathRearranged() { add("rearranged"); }
        public void onPathDrawFinish() { add("drawn"); }
        public void onRouteFail() { add("fail"); }
        public void onRouteSuccess() { add("success"); }
        public void onTotalDistanceRefresh(int distance) { total = distance; }
        public void onReachNearestTransferDistanceRefresh(int distance, int nodeType) { transfer = distance; transferType = nodeType; }
        public void onSwitchFloorInfoRefresh(List<PathRoutingManager.SwitchFloorInfo> infos, int pos) { switches = infos; }
    }

    /** standing at (longitude, latitude) on F1, the map on F1 routes from my location to the target */
    private static SAILSMapView routeFromMe(SAILS sails, double longitude, double latitude, int mode, String target, Recorder rec) {
        // The order matters: the position is set before the engine starts, and the listener and
        // both ends are set before enableHandler. That way the first route's events are recorded;
        // idle(600) then lets the routing run.
        SampleBuilding.standAt(sails, "F1", longitude, latitude);
        sails.startLocatingEngine();
        SAILSMapView view = ShowFloorTest.mapView(sails);
        view.loadFloorMap("F1");
        PathRoutingManager routing = view.getRoutingManager();
        routing.setOnRoutingUpdateListener(rec);
        routing.setRouteMode(mode);
        routing.setStartRegion(PathRoutingManager.MY_LOCATION);
        routing.setTargetRegion(SampleBuilding.region(sails, target));
        routing.setTargetMakerDrawable(pin());
        assertTrue(routing.enableHandler());
        idle(600);
        return view;
    }

    @Test
    public void guidesMeByElevatorToAnotherFloorAndArrives() throws Exception {
        SAILS sails = SampleBuilding.load();
        Recorder rec = new Recorder();
        SAILSMapView view = routeFromMe(sails, 118.7805, 32.0602, PathRoutingManager.ELEVATOR_ONLY, "B201", rec);
        PathRoutingManager routing = view.getRoutingManager();

        // Routed through the elevator up to F2, drawn on F1 and followed by the map.
        assertEquals("[success, drawn]", rec.events.toString());
        // The full path, including the elevator ride, is over 40 m.
        assertTrue(rec.total > 40);
        // One switch entry for the elevator up to F2, then one for the destination.
        assertEquals(2, rec.switches.size());
        PathRoutingManager.SwitchFloorInfo up = rec.switches.get(0);
        assertEquals(PathRoutingManager.SwitchFloorInfo.ELEVATOR, up.nodeType);
        assertEquals(PathRoutingManager.SwitchFloorInfo.UP, up.direction);
        assertEquals("F2", up.toFloorname);
        assertEquals(PathRoutingManager.SwitchFloorInfo.DESTINATION, rec.switches.get(1).nodeType);
        assertEquals(PathRoutingManager.SwitchFloorInfo.ELEVATOR, rec.transferType);
        // The nearest transfer on F1 is the elevator, so its distance is shorter than the total.
        assertTrue(rec.transfer > 20 && rec.transfer < rec.total);
        assertTrue(view.getOverlays().contains(routing.routeOverlay));
        assertFalse(routing.routeOverlay.getOverlayItems().isEmpty());
        assertFalse(routing.getCurrentFloorRoutingPathNodes().isEmpty());
        assertTrue(view.isCenterLock());

        // Walking 16 m off the path re-routes.
        sails.setSimulationLatitude(32.06035);
        // 32.06035 is 0.00015 degrees north of 32.0602, about 16.7 m. The event after success and
        // drawn must be a re-route.
        idle(300);
        assertEquals("rearranged", rec.events.get(2));

        // On F2 the nearest entry is the destination; its distance is the whole rest of the path.
        SampleBuilding.standAt(sails, "F2", 118.7803, 32.0602);
        // Moving to F2 changes the nearest transfer type from ELEVATOR to DESTINATION.
        idle(300);
        assertEquals(PathRoutingManager.SwitchFloorInfo.DESTINATION, rec.transferType);
        assertEquals(rec.total, rec.transfer, 2);

        // Inside the pharmacy it arrives and stops.
        sails.setSimulationLongitude(118.7805);
        // Arriving both disables routing and removes the route overlay from the view.
        sails.setSimulationLatitude(32.06005);
        idle(300);
        assertEquals("arrived B201", rec.events.get(rec.events.size() - 1));
        assertTrue(routing.isArriveTarget());
        assertFalse(routing.isRoutingEnable());
        assertFalse(view.getOverlays().contains(routing.routeOverlay));
        sails.stopLocatingEngine();
    }

    @Test
    public void standingOnStraightCorridorsKeepsTheRoute() throws Exception {
        // north to the east-west corridor, east along it, north into A102
        SAILS sails = SampleBuilding.load();
        // A start on a corridor must give success and a drawing, with no failure event.
        Recorder rec = new Recorder();
        routeFromMe(sails, 118.7803, 32.06015, PathRoutingManager.NORMAL_ROUTING, "A102", rec);
        assertEquals("[success, drawn]", rec.events.toString());
        sails.stopLocatingEngine();
    }

    @Test
    public void fixedStartRoutesOnceAndNeedsBothEnds() throws Exception {
        SAILS sails = SampleBuilding.load();
        SAILSMapView view = ShowFloorTest.mapView(sails);
        view.loadFloorMap("F2");
        PathRoutingManager routing = view.getRoutingManager();
        Recorder rec = new Recorder();
        routing.setOnRoutingUpdateListener(rec);
        routing.setTargetRegion(SampleBuilding.region(sails, "A102"));
        // With only a target and no start, routing cannot be enabled.
        assertFalse(routing.enableHandler());

        // A fixed start on another floor opens its floor; the route is not redone while nothing changes.
        routing.setStartRegion(SampleBuilding.region(sails, "A101"));
        // The start region A101 is on F1 while F2 is shown, so enabling switches the browsed floor
        // to F1.
        routing.setStartMakerDrawable(pin());
        routing.setTargetMakerDrawable(pin());
        assertTrue(routing.enableHandler());
        assertEquals("F1", view.getCurrentBrowseFloorName());
        idle(600);
        assertEquals("[success, drawn]", rec.events.toString());
        int drawn = routing.routeOverlay.getOverlayItems().size();
        assertTrue(drawn >= 2);
        // After the overlay items are cleared, idling leaves them empty, showing the unchanged
        // route is not redrawn.
        routing.routeOverlay.getOverlayItems().clear();
        idle(300);
        assertTrue(routing.routeOverlay.getOverlayItems().isEmpty());
        // turned off and on again with the same ends, the route is drawn again
        routing.disableHandler();
        // After disableHandler both ends are set again. The loop then waits up to 20 × 100 ms for
        // the redraw, which must have the same item count as before.
        routing.setStartRegion(SampleBuilding.region(sails, "A101"));
        routing.setTargetRegion(SampleBuilding.region(sails, "A102"));
        assertTrue(routing.enableHandler());
        for (int i = 0; i < 20 && routing.routeOverlay.getOverlayItems().isEmpty(); i++)
            idle(100);
        assertEquals(drawn, routing.routeOverlay.getOverlayItems().size());
        routing.disableHandler();
    }
}
