/*
 * A Robolectric test that starts the engine on SampleBuilding in the push and patrolling modes. It
 * feeds it radio readings through walk and records every push callback in order. It then checks
 * three things: a near beacon pushes once, readings between the thresholds and walking away lead
 * to a "nothing" push, and the patrol list holds each beacon heard together with its battery
 * value.
 */
package com.fenrovia.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E8: beacon push (>= -68 dBm pushes, below -75 dBm clears) and beacon patrol. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenrovia.engine")
public class BeaconPushTest {

    @Test
    public void pushesNearBeaconsAndPatrolsThem() throws Exception {
        SAILS sails = SampleBuilding.load();
        Radio.device();
        final List<String> pushes = new ArrayList<>();
        // Pushes are recorded as the beacon's push_name, and a clearing callback as "nothing", so
        // order and counts can be asserted.
        sails.setOnBTLEPushEventListener(new SAILS.OnBTLEPushEventListener() {
            @Override
            public void OnNothingPush() {
                pushes.add("nothing");
            }

            @Override
            public void OnPush(Beacon beacon) {
                pushes.add(beacon.push_name);
            }
        });
        // A 60000 repeat window is far longer than the 3-second stay, so the coffee push may
        // appear only once.
        sails.setNoWalkAwayPushRepeatDuration(60000);
        // The two modes are bit flags combined with OR.
        sails.setMode(SAILS.BLE_GFP | SAILS.BEACON_PATROLLING);
        sails.startLocatingEngine();

        walk(sails, "B4:AB:2C:00:01:02", -60, 3, 87);   // at the coffee shop: one push, not repeated
        walk(sails, "B4:AB:2C:00:01:02", -72, 3, 87);   // between the thresholds: nothing
        walk(sails, "B4:AB:2C:00:01:02", -90, 8, 87);   // walked away: cleared
        walk(sails, "B4:AB:2C:00:01:01", -60, 2, -1);   // at the entrance
        assertEquals("Coffee", pushes.get(0));
        // "nothing" must come after the first push, from walking away.
        assertTrue(pushes.indexOf("nothing") > 0);
        assertEquals("Welcome", pushes.get(pushes.size() - 1));
        assertEquals(1, count(pushes, "Coffee"));

        List<HashMap<String, Object>> patrol = sails.getBeaconPatrollingList();
        // Two entries, one per distinct MAC heard; the coffee beacon comes first because it was
        // heard first.
        assertEquals(2, patrol.size());
        assertEquals("B4:AB:2C:00:01:02", patrol.get(0).get("mac"));
        assertEquals(87, patrol.get(0).get("battery"));
        sails.clearBeaconPatrollingList();
        assertTrue(sails.getBeaconPatrollingList().isEmpty());
        sails.stopLocatingEngine();
    }

    private static void walk(SAILS sails, String mac, int rssi, int seconds, int battery) {
        // Ten hear-and-run rounds per second of the walk, so 3 seconds gives 30 readings.
        for (int i = 0; i < seconds * 10; i++) {
            Radio.hear(mac, rssi, battery);
            Radio.run(100);
        }
    }

    private static int count(List<String> list, String s) {
        int n = 0;
        for (String e : list)
            if (e.equals(s))
                n++;
        return n;
    }
}
