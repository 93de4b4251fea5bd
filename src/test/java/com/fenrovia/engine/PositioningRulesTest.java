/*
 * Checks the separate rules positioning is built from, each called directly rather than through
 * the engine's scan loop. BeaconLocator's floor decision must not switch floors on a single scan.
 * BeaconFilter applies its add-in and filter-out rules. Step detection and KalmanFilter
 * corrections move the estimate. Trilateration and WifiFloorMatcher are exercised on hand-built
 * beacons and Wi-Fi scans. The heard helper turns mac/rssi pairs into smoothed beacons that the
 * locator and filter consume.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules positioning rests on: floor decision, BLE filter, filter and step maths. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenrovia.engine")
public class PositioningRulesTest {

    /**
     * Takes alternating MAC strings and Integer RSSI values. Each beacon gets its id parsed from
     * the MAC, one raw reading, then one smoothing pass.
     */
    private static List<SmoothedBeacon> heard(Object... macAndRssi) {
        List<SmoothedBeacon> list = new ArrayList<>();
        for (int i = 0; i < macAndRssi.length; i += 2) {
            Beacon b = new Beacon();
            b.mac = (String) macAndRssi[i];
            b.btleId = SmoothedBeacon.parseBeaconId(b.mac);
            SmoothedBeacon s = new SmoothedBeacon(b);
            s.setRawValue((Integer) macAndRssi[i + 1]);
            s.applySmoothing();
            list.add(s);
        }
        return list;
    }

    @Test
    public void floorDecisionNeedsAStreakToSwitch() throws Exception {
        SAILS sails = SampleBuilding.load();
        IndoorMap map = sails.engine.buildingData;
        List<SmoothedBeacon> onF2 = heard("B4:AB:2C:00:02:01", -60, "B4:AB:2C:00:02:02", -62, "B4:AB:2C:00:01:01", -85);
        List<SmoothedBeacon> onF1 = heard("B4:AB:2C:00:01:01", -60, "B4:AB:2C:00:01:02", -62, "B4:AB:2C:00:02:01", -85);
        // The first decision follows the strongest beacons, which are F2's.
        assertEquals("F2", BeaconLocator.locate(map, onF2, null).floor.name);
        // Four more F2 scans make F2 the established floor before the F1 scans begin.
        for (int i = 0; i < 4; i++)
            BeaconLocator.locate(map, onF2, null);
        // one scan of the other floor does not switch; a run of them does
        assertEquals("F2", BeaconLocator.locate(map, onF1, null).floor.name);
        // The clock advances one second before each of the ten F1 scans, so the run covers ten
        // seconds of simulated time.
        String floor = null;
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            floor = BeaconLocator.locate(map, onF1, null).floor.name;
        }
        assertEquals("F1", floor);
        // unknown beacons only: not in this building
        assertFalse(BeaconLocator.locate(map, heard("B4:AB:2C:00:09:09", -50), null).valid);
    }

    @Test
    public void bleFilterAddsThenFiltersOut() {
        List<SmoothedBeacon> scan = heard("B4:AB:2C:00:01:01", -60, "B4:AB:2C:00:01:02", -62, "AA:BB:CC:00:00:01", -50);
        // Only MACs with the B4:AB:2C prefix are added in, then the beacon with the parsed id of
        // ...01:02 is filtered out. The AA:BB beacon and ...01:02 drop, leaving ...01:01.
        BeaconFilter filter = new BeaconFilter().addRule(0, "B4:AB:2C", BeaconFilter.MODE_ADD_IN)
                .addRule(SmoothedBeacon.parseBeaconId("B4:AB:2C:00:01:02"), null, BeaconFilter.MODE_FILTER_OUT);
        List<SmoothedBeacon> kept = filter.filterTop(scan, 40);
        assertEquals(1, kept.size());
        assertEquals("B4:AB:2C:00:01:01", kept.get(0).beacon.mac);
        // A rule with id 0 and a null prefix admits every beacon, but a limit of 1 caps the result
        // at one.
        assertEquals(1, new BeaconFilter().addRule(0, null, BeaconFilter.MODE_ADD_IN).filterTop(scan, 1).size());
    }

    @Test
    public void stepsMoveThePositionAndFixesPullIt() throws Exception {
        SAILS sails = SampleBuilding.load();
        PositionEngine engine = sails.engine;
        KalmanFilter kf = engine.kalmanFilter;
        // Arguments are latitude then longitude; kalmanY holds latitude and kalmanX longitude.
        kf.setPosition(32.0601, 118.7803);
        double accuracy = kf.getAccuracy();
        // accelerometer: three peaks of 13 m/s² between rests of 9.8 are three steps north
        engine.complementaryEngine.feedHeading(0);
        // Heading 0 is north. Each step is five resting samples at 9.8 followed by one peak at 13,
        // with 400 ms of clock between steps.
        engine.traceEngine.start(100);
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < 5; i++)
                engine.traceEngine.addSample(0, 0, 9.8f);
            engine.traceEngine.addSample(0, 0, 13f);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(400));
        }
        engine.traceEngine.stop();
        // Three steps add 2.1 m north, 0.7 m each. Longitude stays exact because the heading is
        // due north, and the growing accuracy value shows the steps added uncertainty.
        assertEquals(2.1, (kf.kalmanY - 32.0601) * KalmanFilter.M_PER_DEG, 0.05);
        assertEquals(118.7803, kf.kalmanX, 1e-9);
        assertTrue(kf.getAccuracy() > accuracy);
        // a fix with the same variance as the filter pulls it halfway
        double variance = kf.getCovariance();
        // 10 m east in degrees: metres per degree shrink with cos(latitude), so the offset is
        // divided by it.
        double east = 118.7803 + 10 / (KalmanFilter.M_PER_DEG * Math.cos(Math.toRadians(32.0601)));
        // With the fix variance equal to the filter's, the gain is P/(P+R) = 0.5. The position
        // moves halfway and the variance becomes P·R/(P+R) = P/2.
        kf.correct(east, kf.kalmanY, variance);
        assertEquals(118.7803 + (east - 118.7803) / 2, kf.kalmanX, 1e-9);
        assertEquals(variance / 2, kf.getCovariance(), 1e-9);
        // After reset the position is NaN, that is, unset.
        kf.reset();
        assertTrue(Double.isNaN(kf.kalmanX));
    }

    @Test
    public void trilaterationAndWifiFloor() throws Exception {
        SAILS sails = SampleBuilding.load();
        List<Beacon> beacons = new ArrayList<>();
        // Three beacons on the corners of a small square with the target at its centre. Ranges are
        // exact haversine distances, so the solved point should land on the target.
        double[][] at = {{118.7800, 32.0600}, {118.7802, 32.0600}, {118.7800, 32.0602}};
        double tx = 118.7801, ty = 32.0601;
        List<Double> ranges = new ArrayList<>();
        for (double[] p : at) {
            Beacon b = new Beacon();
            b.longitude = p[0];
            b.latitude = p[1];
            beacons.add(b);
            ranges.add(PositionEngine.haversineDistance(tx, ty, p[0], p[1]));
        }
        // The solved longitude and latitude lie within 0.5 m of the target, and the third returned
        // value is near zero.
        double[] fix = TriLaterationEngine.solve(beacons, ranges);
        assertEquals(0, PositionEngine.haversineDistance(tx, ty, fix[0], fix[1]), 0.5);
        assertEquals(0, fix[2], 0.5);

        List<ScanResult> scan = new ArrayList<>();
        // Two strong F2 access points against one weak F1 one must pick F2.
        scan.add(new WifiScanResultBuilder().setBssid("b4:ab:2c:10:02:01").setRssi(-55).build());
        scan.add(new WifiScanResultBuilder().setBssid("b4:ab:2c:10:02:02").setRssi(-60).build());
        scan.add(new WifiScanResultBuilder().setBssid("b4:ab:2c:10:01:01").setRssi(-85).build());
        WifiFloorMatcher.WifiFloorResult r = WifiFloorMatcher.match(sails.engine.buildingData, scan);
        assertEquals("F2", r.floor.name);
        assertTrue(r.found && r.valid);
        // Only the weak F1 access point: a floor is found but the result is not valid.
        r = WifiFloorMatcher.match(sails.engine.buildingData, scan.subList(2, 3));
        assertTrue(r.found && !r.valid);
        // An empty scan yields no floor.
        assertNull(WifiFloorMatcher.match(sails.engine.buildingData, new ArrayList<ScanResult>()).floor);
    }
}
