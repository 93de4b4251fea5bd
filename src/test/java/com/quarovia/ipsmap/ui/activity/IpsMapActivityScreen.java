/*
 * Drives the indoor map activity under Robolectric by playing the device's radios and sensors
 * through shadows. open() turns on location, BLE and three motion sensors, then launches the
 * activity through the SDK's own entry point. It then waits until the map shows a floor and the
 * navigation photos have arrived. hear() replays beacon scans and sensor readings in 100 ms ticks
 * of looper time, so position and heading build up from repeated fixes. shown() and answer() reach
 * views in popups and dialogs.
 */
package com.quarovia.ipsmap.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.app.Activity;

import com.quarovia.ipsmap.IpsMapSDK;
import com.ralvovo.gulou.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Test helper: opens the indoor map of the sample project as IpsMapSDK does, and plays the
 * device's radios and sensors through Robolectric's shadows (the sample building's beacons).
 */
final class IpsMapActivityScreen {
    /**
     * Map id handed to IpsMapSDK.openIpsMapActivity.
     */
    static final String PROJECT = "ipsSample01";
    /** near Coffee (A101) on F1; near the Pharmacy (B201) on F2 */
    static final String[][] F1 = {{"B4:AB:2C:00:01:01", "-62"}, {"B4:AB:2C:00:01:02", "-65"}, {"B4:AB:2C:00:01:03", "-80"}, {"B4:AB:2C:00:02:01", "-95"}};
    /**
     * Each row is {MAC, RSSI}; the RSSI is parsed with Integer.parseInt on every tick, so it must
     * be an integer string.
     */
    static final String[][] F2 = {{"B4:AB:2C:00:02:01", "-62"}, {"B4:AB:2C:00:02:02", "-65"}, {"B4:AB:2C:00:01:01", "-95"}};

    private IpsMapActivityScreen() {}

    /**
     * With null extras the SDK's intent is used as is; otherwise the extras are merged in before
     * the activity is built.
     */
    static IpsMapActivity open(Intent extras) throws Exception {
        StandIns.start();
        Context c = RuntimeEnvironment.getApplication();
        // The shadows are set before the activity is built, so its setup sees location on, BLE
        // present and the sensors registered.
        shadowOf(c.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowSensorManager sm = shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
        // Registering the three sensors is what lets sense() find them through
        // getDefaultSensor(type).
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE})
            sm.addSensor(ShadowSensor.newInstance(type));
        IpsMapSDK.openIpsMapActivity(c, PROJECT);
        // Takes the intent the SDK call started; if none was started this is null and putExtras
        // throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (extras != null) intent.putExtras(extras);
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "ipsmap-test-device");
        IpsMapActivity activity = Robolectric.buildActivity(IpsMapActivity.class, intent).setup().windowFocusChanged(true).get();
        // the TTS engine reports ready
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        IpsMapTests.waitFor("the map", () -> activity.sailsMapView.getCurrentBrowseFloorName() != null);
        // the map asks for the building's navigation photos (the lift's, on the guidance banner)
        IpsMapTests.waitFor("the navigation photos", () -> !activity.navPhotos.isEmpty());
        return activity;
    }

    /** the view with the id in the newest window (popup, dialog) that holds one */
    static View shown(Activity activity, int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // Searches from the newest window back, so when several windows hold the id, the topmost
        // wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no window shows " + activity.getResources().getResourceEntryName(id));
    }

    /** taps a button of the newest alert dialog (its click is handled on the main looper) */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The click's work is posted to the main looper, so 100 ms of idling lets it run before
        // the caller asserts.
        IpsMapTests.idleFor(100);
    }

    /** ms of the phone lying still, top north, hearing the beacons */
    static void hear(String[][] beacons, long ms) {
        // Defaults: magneticY 25 (north) and compass accuracy 3.
        hear(beacons, ms, 25f, 3);
    }

    /** magneticY 25 faces north, -25 south; compass accuracy 0 is unreliable */
    static void hear(String[][] beacons, long ms, float magneticY, int compassAccuracy) {
        // One tick per 100 ms, rounding up. For example, 3000 ms gives 30 ticks, and 250 ms gives
        // 3 ticks (t = 0, 100, 200).
        for (long t = 0; t < ms; t += 100) {
            for (String[] b : beacons) beacon(b[0], Integer.parseInt(b[1]));
            Context c = RuntimeEnvironment.getApplication();
            SensorManager m = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            // 9.81 on z with zero rotation keeps the phone flat and still.
            sense(m, Sensor.TYPE_ACCELEROMETER, 3, 0f, 0f, 9.81f);
            sense(m, Sensor.TYPE_GYROSCOPE, 3, 0f, 0f, 0f);
            sense(m, Sensor.TYPE_MAGNETIC_FIELD, compassAccuracy, 0f, magneticY, -30f);
            IpsMapTests.idleFor(100);
        }
    }

    /**
     * Needs the sensor added by open(). The timestamp comes from SystemClock, so events follow the
     * looper's clock.
     */
    static void sense(SensorManager m, int type, int accuracy, float... values) {
        shadowOf(m).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(m.getDefaultSensor(type))
                .setValues(values).setAccuracy(accuracy).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private static void beacon(String mac, int rssi) {
        // A 30-byte record: the 9 head bytes at the start, bytes 28 and 29 set below, the rest
        // zero.
        byte[] b = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, b, 0, head.length);
        // Takes the MAC's last character. For "B4:AB:2C:00:01:02", charAt(16) is '2', stored as
        // 0x32, so beacons differ in this byte.
        b[28] = (byte) mac.charAt(16);
        b[29] = (byte) 0xC5;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult r = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(b), rssi, SystemClock.elapsedRealtimeNanos());
        // Iterates over a copy, so a callback that starts or stops a scan inside onScanResult does
        // not change the list being walked.
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
    }
}
