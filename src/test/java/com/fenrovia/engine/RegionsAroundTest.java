/*
 * Tests region lookups against the sample building. First it checks a one-shot background fix from
 * a list of heard beacons. Then, standing in simulation mode at a point on F1, it checks the
 * regions that contain that point, the building name, amIHere, the parking lookup on each floor
 * and a point outside the building.
 */
package com.fenrovia.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** E7: regions around the user, building name, parking, amIHere, background location. */
@RunWith(RobolectricTestRunner.class)
public class RegionsAroundTest {

    @Test
    public void findsRegionsAroundTheUser() throws Exception {
        SAILS sails = SampleBuilding.load();
        // A beacon list heard in the background gives a one-shot location on their floor.
        sails.setMode(SAILS.BACKGROUND | SAILS.BLE_GFP);
        // Each beacon is identified only by the ID parsed from its MAC, and each is given the same
        // RSSI of -60.
        List<SensorElement.Beacon> heard = new ArrayList<>();
        for (String mac : new String[]{"B4:AB:2C:00:02:01", "B4:AB:2C:00:02:02", "B4:AB:2C:00:02:03"}) {
            SensorElement.Beacon b = new SensorElement.Beacon();
            b.id_btle = SmoothedBeacon.parseBeaconId(mac);
            b.rssi = -60;
            heard.add(b);
        }
        // All three MACs end in 02:0x, and the computed fix is expected on F2.
        LocationData data = sails.calculateBackgroundLocation(heard);
        assertEquals("F2", data.floorName);

        SampleBuilding.standAt(sails, "F1", 118.7803, 32.06005);
        List<String> in = new ArrayList<>();
        for (LocationRegion r : sails.getCurrentInRegions())
            in.add(r.label);
        // The store is listed before the building boundary that encloses it.
        assertEquals(Arrays.asList("A101", "Sample Hall"), in);
        assertEquals("Sample Hall", sails.getCurrentInBuildingName().label);
        assertTrue(sails.amIHere(SampleBuilding.region(sails, "A101")));
        assertFalse(sails.amIHere(SampleBuilding.region(sails, "A102")));
        // The same coordinates find P1 on F1 but nothing on F2, so the parking lookup depends on
        // the floor name.
        assertEquals("P1", sails.isInParkingArea(118.78008, 32.06005, "F1").label);
        assertNull(sails.isInParkingArea(118.78008, 32.06005, "F2"));
        // A point about 0.01° away in both directions lies outside the building and yields null.
        assertNull(sails.getInBuildingName(118.79, 32.07));
    }
}
