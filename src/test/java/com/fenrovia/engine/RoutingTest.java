/*
 * Tests routing over the sample building's route graph. The first two tests route between regions
 * across floors under different values of the static PathRoutingManager.routeMode and sort regions
 * by path length from a simulated position. They also check that an early-stopping single search
 * does not affect a later full route. A third test calls TransitRouter.edgeCost directly on
 * hand-built nodes to check the fixed charges for store endpoints, floor changes and crossings,
 * including with the static strictCrossing flag set. The last test loads two floors from XML files
 * written to a temporary folder and checks that their node IDs stay apart.
 */
package com.fenrovia.engine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E9: routing over the route graph of the floors, and the route costs it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * routeMode is static and shared by every test in the JVM, so it is put back to 0 after each
     * test whatever that test set.
     */
    @After
    public void resetMode() {
        PathRoutingManager.routeMode = 0;
    }

    /**
     * Collects the subtype of each transfer region along the path, in path order and without
     * repeats, so a route that climbs one staircase gives ["stair"].
     */
    private static List<String> transfers(SAILS.RoutingInfo info) {
        List<String> out = new ArrayList<>();
        for (SAILS.GeoNode n : info.getPathNodes())
            if (n.BelongsRegion != null && "transfer".equals(n.BelongsRegion.type) && !out.contains(n.BelongsRegion.subtype))
                out.add(n.BelongsRegion.subtype);
        return out;
    }

    @Test
    public void routesAcrossFloorsByRouteMode() throws Exception {
        SAILS sails = SampleBuilding.load();
        LocationRegion coffee = SampleBuilding.region(sails, "A101");
        LocationRegion pharmacy = SampleBuilding.region(sails, "B201");
        PathRoutingManager.routeMode = 1; // stairs
        SAILS.RoutingInfo byStairs = sails.route3D(coffee, pharmacy);
        assertTrue(byStairs.success);
        List<SAILS.GeoNode> path = byStairs.getPathNodes();
        assertEquals(1, path.get(0).floornumber);
        assertEquals(2, path.get(path.size() - 1).floornumber);
        assertEquals(Arrays.asList("stair"), transfers(byStairs));
        // The cache is cleared so that the next route3D call computes a route under elevator mode,
        // which the following assertion checks.
        sails.clearRouteCache();
        PathRoutingManager.routeMode = 3; // elevator
        SAILS.RoutingInfo byElevator = sails.route3D(coffee, pharmacy);
        assertEquals(Arrays.asList("elevator"), transfers(byElevator));
        // Floor changes add nothing to the length; both ways walk about 60 m.
        assertEquals(byStairs.getDistance(), byElevator.getDistance(), 15);
        assertTrue(byStairs.getDistance() > 40);

        // From the user's place: shortest first, a floor change counting 15 more.
        SampleBuilding.standAt(sails, "F1", 118.7805, 32.0602);
        List<LocationRegion> sorted = sails.sortLocationRegionsByPathLength(
                Arrays.asList(pharmacy, coffee, SampleBuilding.region(sails, "A102")));
        // A102 comes first because it is nearest on the user's floor, and B201 comes last because
        // it lies on F2 and records one floor change.
        assertEquals("A102", sorted.get(0).label);
        assertEquals("B201", sorted.get(2).label);
        assertEquals(1, sorted.get(2).changeFloorCount);
    }

    @Test
    public void singleRouteSearchDoesNotSpoilTheNextRoute() throws Exception {
        SAILS sails = SampleBuilding.load();
        LocationRegion pharmacy = SampleBuilding.region(sails, "B201");
        // Close to the target the quick search stops early, leaving a partial tree.
        SampleBuilding.standAt(sails, "F2", 118.7805, 32.0602);
        // Standing on F2 near B201, the quick single-route search reports under 10 m.
        assertTrue(sails.getSingleRouteDistance(pharmacy) < 10);
        SampleBuilding.standAt(sails, "F1", 118.7801, 32.0602);
        SAILS.RoutingInfo far = sails.route3D(pharmacy);
        assertTrue(far.success);
        // After moving to F1, the single-route distance must equal the full route3D distance, so
        // nothing left from the early-stopped search may shorten it.
        assertEquals(far.getDistance(), sails.getSingleRouteDistance(pharmacy));
    }

    @Test
    public void routeCostsChargeFloorChangesAndClosedRegions() {
        // Floors and nodes are built by hand without a loaded building, so edgeCost is tested on
        // its own.
        Floor f1 = new Floor(null, "1", "F1", "1F", 1), f2 = new Floor(null, "2", "F2", "2F", 2);
        LocationRegion elevator = new LocationRegion(), store = new LocationRegion(), crossing = new LocationRegion();
        elevator.type = "transfer";
        elevator.subtype = "elevator";
        store.type = "store";
        crossing.type = "cross";
        TransitRouter.TransitNode a = node(f1, 118.7801, null), b = node(f1, 118.7803, null);
        TransitRouter.TransitNode lift1 = node(f1, 118.7801, elevator), lift2 = node(f2, 118.7801, elevator);
        // Between two plain nodes on one floor the cost is exactly the Manhattan distance between
        // their coordinates.
        assertEquals(GraphRouter.manhattanDistance(new GraphRouter.RouteNode(0, 118.7801, 32.06), new GraphRouter.RouteNode(0, 118.7803, 32.06)),
                TransitRouter.edgeCost(a, b));
        // An edge ending in a store is charged 100000, a crossing costs the same as plain ground,
        // and an elevator hop between floors costs 100000 in mode 0.
        assertEquals(100000, TransitRouter.edgeCost(a, node(f1, 118.7803, store)));
        assertEquals(TransitRouter.edgeCost(a, b), TransitRouter.edgeCost(a, node(f1, 118.7803, crossing)));
        assertEquals(100000, TransitRouter.edgeCost(lift1, lift2));
        // In mode 6 the elevator hop drops to 500, while an edge from a store to the elevator on
        // the other floor is charged 10000000.
        PathRoutingManager.routeMode = 6; // elevator first
        assertEquals(500, TransitRouter.edgeCost(lift1, lift2));
        assertEquals(10000000, TransitRouter.edgeCost(node(f1, 118.7801, store), lift2));
        PathRoutingManager.routeMode = 0;
        // strictCrossing is static, so the finally block clears it even if an assertion fails.
        TransitRouter.strictCrossing = true;
        try {
            // With the flag set, an edge into a store costs only the distance, and an edge into a
            // region of type "not_cross" is charged 100000.
            assertEquals(TransitRouter.edgeCost(a, b), TransitRouter.edgeCost(a, node(f1, 118.7803, store)));
            crossing.type = "not_cross";
            assertEquals(100000, TransitRouter.edgeCost(a, node(f1, 118.7803, crossing)));
        } finally {
            TransitRouter.strictCrossing = false;
        }
    }

    private static void write(File dir, String name, String text) throws Exception {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write(text);
        w.close();
    }

    /**
     * Builds one floor's OSM text: two route nodes 0.0002° of longitude apart at the same
     * latitude, joined by way 100.
     */
    private static String corridor(int from, int to) {
        return "<osm><node id=\"" + from + "\" lat=\"32.0602\" lon=\"118.7801\"><tag k=\"type\" v=\"route\"/></node>"
                + "<node id=\"" + to + "\" lat=\"32.0602\" lon=\"118.7803\"><tag k=\"type\" v=\"route\"/></node>"
                + "<way id=\"100\"><nd ref=\"" + from + "\"/><nd ref=\"" + to + "\"/><tag k=\"type\" v=\"route\"/></way></osm>";
    }

    @Test
    public void floorsWhoseNamesRunOnKeepTheirOwnRoutes() throws Exception {
        // F1's node 12 and F11's node 2 must not be taken for one another
        File d = dir.getRoot();
        // Joining floor name and node ID gives "F1"+"12" = "F112" and "F11"+"2" = "F112", so keys
        // built that way would clash; both floors are given such IDs.
        write(d, "floorlist.xml", "<FloorList><floor id=\"1\" number=\"1\" name=\"F1\"/><floor id=\"11\" number=\"11\" name=\"F11\"/></FloorList>");
        write(d, "F1.osm", corridor(1, 12));
        write(d, "F11.osm", corridor(2, 3));
        IndoorMap map = new IndoorMap("b", "B");
        map.dataDir = d;
        assertTrue(map.loadFloors(d));
        // Two floors with two nodes each give 4 graph nodes, and each node must have exactly one
        // neighbour, on its own floor.
        assertEquals(4, map.graphNodes.size());
        for (TransitRouter.TransitNode n : map.graphNodes) {
            assertEquals(1, n.neighbors.size());
            assertEquals(n.level.name, n.neighbors.get(0).level.name);
        }
    }

    /**
     * Wraps a route node with ID 0 at latitude 32.06 and the given region in a transit node on the
     * given floor.
     */
    private static TransitRouter.TransitNode node(Floor floor, double lon, LocationRegion region) {
        GraphRouter.RouteNode n = new GraphRouter.RouteNode(0, lon, 32.06);
        n.region = region;
        return new TransitRouter.TransitNode(n, floor);
    }
}
