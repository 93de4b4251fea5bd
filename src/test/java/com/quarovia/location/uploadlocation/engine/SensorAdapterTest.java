/*
 * Feeds synthetic BLE scan results into SensorAdapter through the callbacks registered on
 * Robolectric's shadow LE scanner, then checks the beacon reports it delivers. iBeaconFrame and
 * result build the results. The test plays 40 ticks of 100 ms; in each, a fresh thread hands three
 * results to every registered callback. Every thread in that thread group is joined before the
 * main looper's clock moves on. The last report must hold only the two B4:AB devices, strongest
 * first, with smoothed RSSI close to their constant input.
 */
package com.quarovia.location.uploadlocation.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.quarovia.location.uploadlocation.engine.beacon.BeaconSignal;
import com.ralvovo.gulou.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E12: stand-alone BLE scan through SensorAdapter / BeaconScanner, fed through the BLE shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quarovia.location.uploadlocation")
public class SensorAdapterTest {

    /** An iBeacon advertisement (flags, then Apple manufacturer data 02 15 uuid major minor power). */
    static byte[] iBeaconFrame(int minor) {
        // The frame is 30 bytes: the 9-byte head, a 16-byte run, then the fields written below.
        byte[] b = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, b, 0, head.length);
        // Bytes 9 to 24 get the values 0x19 to 0x28.
        for (int i = 9; i < 25; i++)
            b[i] = (byte) (0x10 + i);
        b[26] = 1;
        // Only the low byte of the caller's int is kept.
        b[28] = (byte) minor;
        b[29] = (byte) 0xC5; // -59 dBm at 1 m
        return b;
    }

    static ScanResult result(String mac, int rssi) {
        // The minor comes from mac.charAt(16), the address's last character. For
        // "B4:AB:2C:00:01:02" that is '2', so the minor is 50.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(iBeaconFrame(mac.charAt(16))), rssi, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void reportsSmoothedB4ABBeaconsStrongestFirst() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        // LE support is declared before start2 runs.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final List<List<BeaconSignal>> reports = new ArrayList<>();
        SensorAdapter adapter = new SensorAdapter(context).setListener(new BeaconUpdateListener() {
            @Override
            public void onBeaconsUpdated(List<BeaconSignal> beacons) {
                reports.add(beacons);
            }
        }).start2();

        // 4 s of scanning: every 100 ms each device is heard once; only B4:AB devices count
        // results are recorded on their own threads, started in the group of the thread that hears them
        ThreadGroup recorders = new ThreadGroup("scan results");
        for (int tick = 0; tick < 40; tick++) {
            // The callback list is copied afresh each tick, so it follows whatever registrations
            // the adapter holds at that moment.
            List<ScanCallback> callbacks = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
            // The AA:BB device is the strongest at -40 dBm, yet it must not appear in the reports.
            ScanResult[] heard = {result("B4:AB:2C:00:01:02", -80), result("B4:AB:2C:00:01:01", -60), result("AA:BB:CC:00:00:01", -40)};
            // The radio thread is created in the recorders group, so threads started from it join
            // that group too.
            Thread radio = new Thread(recorders, () -> {
                for (ScanCallback cb : callbacks)
                    for (ScanResult r : heard) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
            });
            radio.start();
            radio.join();
            // all of this tick's results are recorded before the clock moves on
            Thread[] recording = new Thread[64];
            for (int i = recorders.enumerate(recording) - 1; i >= 0; i--)
                recording[i].join();
            // Each tick moves the main looper's clock 100 ms, so 40 ticks cover the 4 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        adapter.stop();

        assertTrue(reports.size() >= 1);
        List<BeaconSignal> last = reports.get(reports.size() - 1);
        assertEquals(2, last.size());
        assertEquals("B4:AB:2C:00:01:01", last.get(0).beacon.address);
        assertEquals("B4:AB:2C:00:01:02", last.get(1).beacon.address);
        // Each device is heard at one fixed RSSI, so smoothing should settle within 0.5 dB of -60
        // and -80.
        assertEquals(-60d, last.get(0).getSmoothedRssi(), 0.5d);
        assertEquals(-80d, last.get(1).getSmoothedRssi(), 0.5d);
    }
}
