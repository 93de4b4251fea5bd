/*
 * Replays a recorded list of sensor elements through the engine's signal player. Nine elements (a
 * heading, four beacon scans, three steps and a GPS fix) are stamped 100 ms apart, loaded with
 * LSPLoad, and played while a listener records progress and remaining time. When playback ends the
 * test checks the final floor, heading, GPS and position, then seeks to 50% and stops. Stopping
 * resets progress to 0 and the longitude to NaN.
 */
package com.fenrovia.engine;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E11: a recorded list of sensor elements drives the engine (LSPLoad / Play / SetPercentage / Stop). */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    /**
     * Takes arguments as pairs of MAC and RSSI, so "mac1", "-60", "mac2", "-64" gives two beacons;
     * an odd count throws ArrayIndexOutOfBoundsException on the missing RSSI. Smoothing is applied
     * once after each raw value is set.
     */
    private static SensorElement scan(String... macsAndRssi) {
        List<SmoothedBeacon> list = new ArrayList<>();
        for (int i = 0; i < macsAndRssi.length; i += 2) {
            Beacon b = new Beacon();
            b.btleId = SmoothedBeacon.parseBeaconId(macsAndRssi[i]);
            SmoothedBeacon s = new SmoothedBeacon(b);
            s.setRawValue(Double.parseDouble(macsAndRssi[i + 1]));
            s.applySmoothing();
            list.add(s);
        }
        return new SensorElement().beacon(list);
    }

    @Test
    public void replaysRecordedSignals() throws Exception {
        SAILS sails = SampleBuilding.load();
        Radio.device();
        List<SensorElement> record = new ArrayList<>();
        record.add(new SensorElement().heading(90));
        for (int i = 0; i < 4; i++)
            record.add(scan("B4:AB:2C:00:02:01", "-60", "B4:AB:2C:00:02:02", "-64", "B4:AB:2C:00:02:03", "-80"));
        for (int i = 0; i < 3; i++)
            record.add(new SensorElement().step(1));
        Location fix = new Location("gps");
        fix.setLongitude(118.7805);
        fix.setLatitude(32.0601);
        fix.setAccuracy(5);
        record.add(new SensorElement().gps(fix));
        // With 9 elements the stamps run from 1000000 to 1000800, so playback spans 800 ms.
        for (int i = 0; i < record.size(); i++)
            record.get(i).timestamp = 1000000L + 100L * i;

        // A one-element-per-value array lets the anonymous listener write results that the test
        // thread reads; -1 marks that no progress has been reported yet.
        final float[] progress = {-1, -1};
        sails.setMode(SAILS.BLE_GFP | SAILS.WITH_GPS);
        sails.startLocatingEngine();
        sails.LSPLoad(record);
        sails.LSPSetListener(new LocationSignalPlayerListener() {
            @Override
            public void onProgressChanged(float p, float elapsedSeconds, float remainingSeconds) {
                progress[0] = p;
                progress[1] = remainingSeconds;
            }
        });
        assertTrue(sails.LSPPlay());
        // progress 1 comes with the seek to the last element, which is played about 100 ms later
        for (int i = 0; i < 100 && (progress[0] < 1f || sails.signalPlayer.playing); i++)
            Thread.sleep(50);

        assertEquals(1f, progress[0], 0f);
        assertEquals(0f, progress[1], 0f);
        assertEquals("F2", sails.getFloor());
        assertEquals(90, sails.getUserHeading(), 0);
        assertTrue(sails.isGPSAvailable());
        // near F2's two strongest beacons, moved about 2 m east by the three steps
        double lon = sails.getLongitude();
        // The check allows 8 m of error around the expected point.
        assertTrue(sails.getMapDistanceByLngLat(lon, sails.getLatitude(), 118.7804, 32.06012) < 8);

        // Progress is the element index over 8; 50% lands in the middle, and the player picks
        // index 5, so progress is 5/8 = 0.625.
        sails.LSPSetPercentage(50);
        assertEquals(5f / 8, progress[0], 0.001f); // the first element after the middle
        sails.LSPStop();
        assertEquals(0f, progress[0], 0f);
        assertTrue(Double.isNaN(sails.getLongitude()));
        sails.stopLocatingEngine();
    }
}
