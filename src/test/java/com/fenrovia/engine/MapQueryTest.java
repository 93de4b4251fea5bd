/*
 * Loads the sample building through SAILS and checks its query methods. It covers floor names and
 * numbers, map formats, region lists filtered by type and subtype, region lookup by label, beacon
 * and fingerprint listings, the map scale, and the distance between two longitude/latitude points.
 */
package com.fenrovia.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E2: querying the loaded map (floors, regions, beacons, fingerprints, scale and distances). */
@RunWith(RobolectricTestRunner.class)
public class MapQueryTest {

    /**
     * Maps regions to their labels in the same order, so lists can be compared directly.
     */
    private static List<String> labels(List<LocationRegion> regions) {
        List<String> out = new ArrayList<>();
        for (LocationRegion r : regions)
            out.add(r.label);
        return out;
    }

    @Test
    public void queriesFloorsRegionsBeaconsAndDistances() throws Exception {
        SAILS sails = SampleBuilding.load();
        assertEquals(Arrays.asList("F1", "F2"), sails.getFloorNameList());
        assertEquals(Arrays.asList(1, 2), sails.getFloorNumberList());
        assertEquals(Arrays.asList("F01 1F", "F02 2F"), sails.getFloorEntireNameList());
        // Reversing the floor list makes the descriptions come back highest floor first.
        sails.setReverseFloorList(true);
        assertEquals(Arrays.asList("2F", "1F"), sails.getFloorDescList());
        assertEquals(SAILSMapView.SAILSMapFormat.JPG, sails.getMapFormat("F1"));
        // A floor name not in the building gives VOID rather than failing.
        assertEquals(SAILSMapView.SAILSMapFormat.VOID, sails.getMapFormat("F9"));

        assertEquals(Arrays.asList("A101", "A102"), labels(sails.getFilteredLocationRegionList("F1", "store", null)));
        // The third argument narrows a type to a subtype; null keeps every region of that type.
        assertEquals(Arrays.asList("A101"), labels(sails.getFilteredLocationRegionList("F1", "store", "food")));
        assertEquals(Arrays.asList("Stairs", "Elevator"), labels(sails.getFilteredLocationRegionList("F2", "transfer", null)));
        assertTrue(sails.getLocationRegionTypeList("F1").containsAll(Arrays.asList("boundary", "store", "parking", "transfer")));
        assertEquals(6, sails.getLocationRegionList("F1").size());
        // The label search covers the whole building, so it returns two Stairs regions.
        assertEquals(2, sails.findRegionByLabel("Stairs").size());
        LocationRegion coffee = SampleBuilding.region(sails, "A101");
        assertEquals("F1", coffee.getFloorName());
        // FONT_LANGUAGE is static, so it is set back to CHINESE_BIG5 after the check to keep other
        // tests unaffected.
        LocationRegion.FONT_LANGUAGE = LocationRegion.ENGLISH;
        assertEquals("Coffee", coffee.getName());
        LocationRegion.FONT_LANGUAGE = LocationRegion.CHINESE_BIG5;

        List<HashMap<String, Object>> beacons = sails.getBLEBeaconList();
        // All six beacons in the building are listed, each as a map whose "mac" entry starts with
        // the building's prefix.
        assertEquals(6, beacons.size());
        for (HashMap<String, Object> b : beacons)
            assertTrue(((String) b.get("mac")).startsWith("B4:AB"));
        List<HashMap<String, Object>> paths = sails.getFingerPrintLists();
        // Two fingerprint paths; the first belongs to F1.
        assertEquals(2, paths.size());
        assertEquals("F1", paths.get(0).get("floor"));

        assertEquals(1.0, sails.getMapScale(), 1e-9);
        // 0.0002 degrees of longitude at latitude 32.06 are about 18.87 m.
        assertEquals(18.87, sails.getMapDistanceByLngLat(118.7801, 32.0602, 118.7803, 32.0602), 0.1);
    }
}
