/*
 * Runs the whole locating pipeline through Robolectric shadows: the Radio helper feeds BLE scans
 * and still-phone sensor data, the WifiManager shadow supplies Wi-Fi scans, and the
 * LocationManager shadow delivers GPS fixes. The first case takes a BLE fix, checks floor,
 * position, accuracy and heading, then checks the floor lock. The second takes floor and position
 * from Wi-Fi alone. The third holds off all beacons until GPS takes over, and checks the GPS
 * listener is released when the mode drops GPS.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E4: indoor positioning from BLE scans, Wi-Fi scans and sensor events, fed through the shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenrovia.engine")
public class PositioningTest {

    @Test
    public void locatesFromBleAndSensors() throws Exception {
        SAILS sails = SampleBuilding.load();
        Radio.device();
        final List<String> floors = new ArrayList<>();
        // A one-element array lets the anonymous listener increment the count, since a captured
        // local must be effectively final.
        final int[] moves = {0};
        sails.setOnFloorChangeListener(new SAILS.OnFloorChangeListener() {
            @Override
            public void onFloorChanged(String floorName) {
                floors.add(floorName);
            }
        });
        sails.setOnLocationChangeEventListener(new SAILS.OnLocationChangeEventListener() {
            @Override
            public void OnLocationChange() {
                moves[0]++;
            }
        });
        // Accuracy reporting is switched on before starting so getAccuracy has a value to check.
        sails.showAccuracy = true;
        sails.setMode(SAILS.BLE_GFP_IMU);
        sails.startLocatingEngine();
        assertTrue(sails.isLocationEngineStarted());
        assertFalse(sails.isLocationFix());

        // 3 s near A101's beacon on F1, F2's beacons far away; the phone lies still, top north
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of 100 ms give 3 s of scans. The F1 beacons are strong and F2's is at
            // -95.
            Radio.hear("B4:AB:2C:00:01:01", -62, -1);
            Radio.hear("B4:AB:2C:00:01:02", -65, -1);
            Radio.hear("B4:AB:2C:00:01:03", -80, -1);
            Radio.hear("B4:AB:2C:00:02:01", -95, -1);
            Radio.stillNorth(3);
            Radio.run(100);
        }
        // The building, fix and floor must all be established, and the floor listener must have
        // fired exactly once, for F1.
        assertTrue(sails.isInThisBuilding());
        assertTrue(sails.isLocationFix());
        assertEquals("F1", sails.getFloor());
        assertEquals(1, sails.getFloorNumber());
        assertEquals(java.util.Collections.singletonList("F1"), floors);
        assertTrue(moves[0] > 0);
        // between the two strongest beacons (118.7803, 32.0602 / 32.06005), within a few metres
        assertTrue(sails.getMapDistanceByLngLat(sails.getLongitude(), sails.getLatitude(), 118.7803, 32.06012) < 8);
        // Accuracy must be positive yet below 10 m.
        assertTrue(sails.getAccuracy() > 0.01 && sails.getAccuracy() < 10);
        assertTrue(sails.isHeadingAvailable());
        // cos > 0.99 keeps the heading within about 8 degrees of north, whichever side of 0/360 it
        // falls on.
        assertTrue(Math.cos(Math.toRadians(sails.getUserHeading())) > 0.99);
        assertFalse(sails.isMagneticInterfered());

        // floor lock (sequential floor decision): the locked floor wins over the heard one
        sails.useNewFloorDetermineAlgorithm(false);
        // The lock only takes effect with the older sequential decision, so that is switched on
        // first and restored after unlocking.
        sails.lockFloor("F2");
        Radio.hear("B4:AB:2C:00:01:01", -62, -1);
        Radio.run(1000);
        assertEquals("F2", sails.getFloor());
        sails.unlockFloor();
        sails.useNewFloorDetermineAlgorithm(true);

        sails.stopLocatingEngine();
        assertFalse(sails.isLocationEngineStarted());
    }

    @Test
    public void wifiScansGiveFloorAndPosition() throws Exception {
        SAILS sails = SampleBuilding.load();
        Context context = RuntimeEnvironment.getApplication();
        // The two F2 access points are in the building, while 00:11:22:33:44:55 is unknown and is
        // expected not to count despite its -40.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(new WifiScanResultBuilder().setBssid("b4:ab:2c:10:02:01").setRssi(-60).build());
        scan.add(new WifiScanResultBuilder().setBssid("b4:ab:2c:10:02:02").setRssi(-70).build());
        scan.add(new WifiScanResultBuilder().setBssid("00:11:22:33:44:55").setRssi(-40).build());
        shadowOf(wifi).setScanResults(scan);
        sails.setMode(SAILS.WIFI_GFP);
        sails.startLocatingEngine();
        assertTrue(sails.isWiFiTurnOn());
        // the shadow answers each scan request at once, and the engine asks again on each answer
        for (int i = 0; i < 50 && Double.isNaN(sails.getLongitude()); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Runs queued main-looper tasks one at a time, up to 50, until a longitude appears. The
        // scan results are then emptied so later scans hear nothing.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        Radio.run(100);
        assertTrue(sails.isInThisBuilding());
        assertEquals("F2", sails.getFloor());
        // The Wi-Fi position lands within 10 m of the F2 access points' area.
        assertTrue(sails.getMapDistanceByLngLat(sails.getLongitude(), sails.getLatitude(), 118.7803, 32.06025) < 10);
        sails.stopLocatingEngine();
    }

    @Test
    public void gpsTakesOverWhereNoBeaconIsHeard() throws Exception {
        SAILS sails = SampleBuilding.load();
        Radio.device();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled, and GPS fixes are assigned to F1.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sails.setGPSFloorLayer("F1");
        sails.setMode(SAILS.BLE_GFP | SAILS.WITH_GPS);
        sails.startLocatingEngine();
        // Right after start, GPS is not yet in use.
        assertFalse(sails.isUseGPS());
        // outdoors: no beacon for several seconds, while GPS fixes of 5 m arrive every second
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A 5 m fix outside the beacons' area.
        fix.setLongitude(118.7790);
        fix.setLatitude(32.0590);
        fix.setAccuracy(5);
        // Up to 300 rounds of 100 ms, with a fix every tenth round (once a second). The loop stops
        // once GPS is both in use and available.
        for (int i = 0; i < 300 && !(sails.isUseGPS() && sails.isGPSAvailable()); i++) {
            if (i % 10 == 0)
                shadowOf(lm).simulateLocation(fix);
            Radio.run(100);
            sails.getLongitude();
        }
        assertTrue(sails.isUseGPS());
        assertTrue(sails.isGPSAvailable());
        // The position now follows the GPS fix, and the floor is the configured GPS floor F1.
        assertEquals(118.7790, sails.getLongitude(), 1e-5);
        assertEquals("F1", sails.getFloor());
        // a mode without GPS releases the GPS listener
        sails.setMode(SAILS.BLE_GFP);
        // After one 100 ms round in a mode without WITH_GPS, the GPS listener must be gone.
        Radio.run(100);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        sails.stopLocatingEngine();
    }
}
