/*
 * Writes a small OSM-style floor file into a temporary folder and checks what a Floor takes from
 * it. Scale, angle, beacons, the route graph and regions are present as soon as the Floor is
 * constructed. Access points and reference points appear only after load(null). The IndoorMap's
 * dataDir links the two, so it must point at the folder before the Floor is built. A second case
 * builds a Floor with no matching file and expects empty data that still reports loaded after
 * load.
 */
package com.fenrovia.engine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The floor file rules (README "Floor files"): map part when made, positioning part on load. */
@RunWith(RobolectricTestRunner.class)
public class FloorFileTest {
    /**
     * Each test gets a fresh directory, deleted afterwards, which serves as the map's data
     * directory.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Three route nodes joined by way 100, and a four-corner store region (way 101) whose entry is
     * node 3. Two beacons: node 20 with an rssi tag, node 21 without. Two access points: node 29
     * without a bssid, node 30 with one. One reference node, 40.
     */
    private static final String FLOOR = "<osm scale=\"2.0\" angle=\"12\">"
            + "<node id=\"1\" lat=\"32.0602\" lon=\"118.7801\"><tag k=\"type\" v=\"route\"/></node>"
            + "<node id=\"2\" lat=\"32.0602\" lon=\"118.7803\"><tag k=\"type\" v=\"route\"/></node>"
            + "<node id=\"3\" lat=\"32.0601\" lon=\"118.7803\"><tag k=\"type\" v=\"route\"/></node>"
            + "<node id=\"10\" lat=\"32.0600\" lon=\"118.7802\"/><node id=\"11\" lat=\"32.0600\" lon=\"118.7804\"/>"
            + "<node id=\"12\" lat=\"32.06008\" lon=\"118.7804\"/><node id=\"13\" lat=\"32.06008\" lon=\"118.7802\"/>"
            + "<node id=\"20\" lat=\"32.0602\" lon=\"118.7802\"><tag k=\"type\" v=\"beacon\"/><tag k=\"mac\" v=\"B4:AB:2C:00:00:09\"/><tag k=\"rssi\" v=\"-61\"/></node>"
            + "<node id=\"21\" lat=\"32.0602\" lon=\"118.7801\"><tag k=\"type\" v=\"beacon\"/><tag k=\"mac\" v=\"B4:AB:2C:00:00:02\"/></node>"
            + "<node id=\"29\" lat=\"32.0601\" lon=\"118.7802\"><tag k=\"type\" v=\"ap\"/><tag k=\"rssi\" v=\"-60\"/></node>"
            + "<node id=\"30\" lat=\"32.0602\" lon=\"118.7802\"><tag k=\"type\" v=\"ap\"/><tag k=\"bssid\" v=\"b4:ab:2c:10:00:01\"/><tag k=\"rssi\" v=\"-50\"/></node>"
            + "<node id=\"40\" lat=\"32.0602\" lon=\"118.7802\"><tag k=\"type\" v=\"reference\"/></node>"
            + "<way id=\"100\"><nd ref=\"1\"/><nd ref=\"2\"/><nd ref=\"3\"/><tag k=\"type\" v=\"route\"/></way>"
            + "<way id=\"101\"><nd ref=\"10\"/><nd ref=\"11\"/><nd ref=\"12\"/><nd ref=\"13\"/><tag k=\"type\" v=\"region\"/>"
            + "<tag k=\"region\" v=\"store\"/><tag k=\"label\" v=\"S1\"/><tag k=\"entry\" v=\"3\"/></way>"
            + "</osm>";

    @Test
    public void readsMapPartWhenMadeAndPositioningPartOnLoad() throws Exception {
        // The writer is closed before the Floor is built so the whole fixture is on disk when the
        // constructor reads it.
        FileWriter w = new FileWriter(new File(dir.getRoot(), "G.osm"));
        w.write(FLOOR);
        w.close();
        IndoorMap map = new IndoorMap("b", "B");
        // Set before constructing the Floor, because the map part is read in the constructor, not
        // in load.
        map.dataDir = dir.getRoot();
        Floor floor = new Floor(map, "g", "G", "G", 0);

        // The root's scale attribute ends up in distanceScale and its angle attribute in
        // defaultScale.
        assertEquals(2.0, floor.distanceScale, 0);
        assertEquals(12f, floor.defaultScale, 0);
        assertNull(floor.imageFile);
        // Beacons are sorted by id for the locator's binary searches; rssi defaults to -100.
        assertEquals(2, floor.beacons.size());
        // Node 21 is written after node 20 but comes first, so the list does not keep file order.
        assertEquals("B4:AB:2C:00:00:02", floor.beacons.get(0).mac);
        // Node 21 has no rssi tag, hence the -100 default; node 20 keeps its tagged -61.
        assertEquals(-100, floor.beacons.get(0).rssi, 0);
        assertEquals(-61, floor.beacons.get(1).rssi, 0);
        // Route ways link both ways; the region's entry node carries the region.
        LocationRegion store = floor.stores.get(0);
        // The region's first path segment is its entry node 3, the end of way 100.
        GraphRouter.RouteNode door = store.pathSegments.get(0);
        assertSame(store, door.region);
        // Node 3 ends the way, so its only neighbour is node 2; the middle node 2 links to both 1
        // and 3.
        assertEquals(1, door.neighbors.size());
        assertEquals(2, floor.routeNodes.get(1).neighbors.size());
        // The point lies inside the region's corners, longitude 118.7802 to 118.7804 and latitude
        // 32.0600 to 32.06008.
        assertTrue(store.isInRegion(118.7803, 32.06004));

        // Before load the positioning part is still empty.
        assertFalse(floor.isLoaded());
        assertTrue(floor.magicNodes.isEmpty());
        floor.load(null);
        assertTrue(floor.isLoaded());
        // an access point without a bssid is kept too
        assertEquals(2, floor.magicNodes.size());
        // first() of the sorted set is node 30, the access point that has a bssid.
        assertEquals("b4:ab:2c:10:00:01", floor.magicNodes.first().bssid);
        assertEquals(1, floor.referencePoints.size());
        // A route runs from the point over the nearest route node to the region's entry: legs of
        // about 18.9 m and 11.1 m, halved by the scale.
        assertEquals(4, floor.routeFrom(118.7801, 32.0602, store).size());
        // The start coincides with node 1, so the four points are start, 1, 2, 3. Legs 18.9 m +
        // 11.1 m = 30 m, divided by the scale of 2.0, give 15 m.
        assertEquals(15.0, floor.pathLength(floor.routeFrom(118.7801, 32.0602, store)), 0.3);
    }

    @Test
    public void floorWithoutFileStaysEmpty() throws Exception {
        IndoorMap map = new IndoorMap("b", "B");
        map.dataDir = dir.getRoot();
        // No file exists for this floor, so the constructor finds no map part; load still
        // completes and marks the floor loaded.
        Floor floor = new Floor(map, "g", "none", "", 3);
        assertTrue(floor.regions.isEmpty());
        assertFalse(floor.hasPositioningData());
        floor.load(null);
        assertTrue(floor.isLoaded());
    }
}
