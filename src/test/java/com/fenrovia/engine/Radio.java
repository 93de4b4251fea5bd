/*
 * Simulates a Bluetooth LE device with motion sensors for Robolectric tests by driving the
 * platform's shadow objects. device() must run first: it turns on the LE feature and registers the
 * accelerometer, magnetometer and gyroscope, and sense() depends on those registrations to find a
 * default sensor. frame() builds raw advertisement bytes. hear() parses them into a ScanResult and
 * delivers it to the scan callbacks registered at that moment. stillNorth() feeds a fixed pose
 * through sense(), and run() advances the main looper so delayed tasks due within that time
 * execute.
 */
package com.fenrovia.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the device's radios and sensors, driven through Robolectric's shadows. */
final class Radio {
    private Radio() {}

    /** A BLE-capable device with accelerometer, magnetometer and gyroscope. */
    static void device() {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowSensorManager sm = shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE})
            sm.addSensor(ShadowSensor.newInstance(type));
    }

    /** An advertisement: flags plus, with minor >= 0, an iBeacon frame (power -59 dBm at 1 m). */
    static byte[] frame(int minor, int battery) {
        // The 30 bytes hold a 3-byte flags structure and a 27-byte manufacturer structure (a
        // length byte of 0x1A, which is 26, plus 26 data bytes); a battery level adds a 5-byte
        // service-data structure from index 30.
        byte[] b = new byte[battery >= 0 ? 35 : 30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, b, 0, head.length);
        // Only the low 8 bits of minor are kept, so a minor of 256 would be written as 0.
        b[28] = (byte) minor;
        // 0xC5 read as a signed byte is -59, the power at 1 m named in the comment above.
        b[29] = (byte) 0xC5;
        if (battery >= 0) { // battery service data 0x180F
            byte[] tail = {0x04, 0x16, 0x0F, 0x18, (byte) battery};
            System.arraycopy(tail, 0, b, 30, 5);
        }
        return b;
    }

    /** Every running LE scan hears the device once. */
    static void hear(String mac, int rssi, int battery) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The minor is the character code of the MAC's 17th character, which is its last in the
        // 17-character form, so "…:02:01" gives 49 ('1'); a shorter MAC throws
        // StringIndexOutOfBoundsException.
        ScanResult r = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(frame(mac.charAt(16), battery)),
                rssi, SystemClock.elapsedRealtimeNanos());
        // Iterating over a copy means a callback that stops or starts a scan while it handles the
        // result does not change the list being walked.
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
    }

    /**
     * Sends one event to every listener on the sensor manager, stamped with the current
     * elapsed-realtime clock; the sensor of the given type must be registered first, so call
     * device() before this.
     */
    static void sense(int type, int accuracy, float... values) {
        Context c = RuntimeEnvironment.getApplication();
        SensorManager m = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(m).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(m.getDefaultSensor(type))
                .setValues(values).setAccuracy(accuracy).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** A flat device with its top toward magnetic north, no rotation. */
    static void stillNorth(int compassAccuracy) {
        // Gravity of 9.81 along z means face up and flat, a zero gyroscope means no turning, and a
        // positive y field points the top of the device north; accuracy 3 is the platform's
        // high-accuracy status.
        sense(Sensor.TYPE_ACCELEROMETER, 3, 0f, 0f, 9.81f);
        sense(Sensor.TYPE_GYROSCOPE, 3, 0f, 0f, 0f);
        sense(Sensor.TYPE_MAGNETIC_FIELD, compassAccuracy, 0f, 25f, -30f);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due within that span.
     */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
