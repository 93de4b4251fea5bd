package com.fenrovia.engine;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The BLE source of the position engine. It scans in low-latency mode, keeps one smoothed record
 * per heard beacon and, every REPORT_MS, smooths them, drops those unheard for TIMEOUT_MS and
 * reports them strongest first: to the push logic, and to the fingerprint path, or in BLE_BEACON
 * mode the last TRI_SCANS reports to trilateration. In BEACON_PATROLLING mode every heard beacon
 * is also collected in patrollingBeacons.
 */
@TargetApi(21)
class BLESourceController {
    static final long REPORT_MS = 1000;
    static final long TIMEOUT_MS = 5000;
    static final int TRI_SCANS = 3;
    /** Apple's company id; its manufacturer data 02 15 ... is an iBeacon frame. */
    static final int APPLE_ID = 0x004C;
    static final ParcelUuid BATTERY_SERVICE = ParcelUuid.fromString("0000180F-0000-1000-8000-00805F9B34FB");

    interface OnSourceUpdateCallback {
        void OnFPScanUpdated(List<SmoothedBeacon> scanData);

        void OnPUSHScanUpdated(List<Beacon> scanData);

        void OnTRIScanUpdated(List<List<SmoothedBeacon>> scanResults);

        void OnUpdateBegin();
    }

    private final PositionEngine engine;
    List<Beacon> patrollingBeacons = Collections.synchronizedList(new ArrayList<Beacon>());
    /** Switch Bluetooth on when it is off at start. */
    boolean forceTurnOn = true;
    private OnSourceUpdateCallback callback = null;
    private SAILS.OnBLEScanCallback scanCallback = null;
    /** Sorted by beacon id. */
    private final List<SmoothedBeacon> heard = new ArrayList<>();
    private final List<List<SmoothedBeacon>> history = new ArrayList<>();
    private BluetoothLeScanner scanner = null;
    private boolean scanning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results)
                onResult(r);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("sails_bt", "scan failed " + errorCode);
            scanning = false;
            if (engine.bleScanFailCallback != null)
                engine.bleScanFailCallback.onScanFailCallback(errorCode);
        }
    };

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
            if (scanning)
                handler.postDelayed(this, REPORT_MS);
        }
    };

    /** Retries start() while Bluetooth is being switched on. */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    BLESourceController(PositionEngine engine) {
        this.engine = engine;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) engine.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    void setCallback(OnSourceUpdateCallback callback) {
        this.callback = callback;
    }

    void setScanCallback(SAILS.OnBLEScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /**
     * Starts scanning. With Bluetooth off it is switched on (forceTurnOn) and the start is retried
     * every second until the adapter is on.
     */
    void start() {
        handler.removeCallbacks(retryTask);
        BluetoothAdapter adapter = adapter();
        if (scanning || adapter == null)
            return;
        if (!adapter.isEnabled()) {
            if (forceTurnOn) {
                adapter.enable();
                handler.postDelayed(retryTask, 1000);
            }
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            handler.postDelayed(retryTask, 1000);
            return;
        }
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), leCallback);
        scanning = true;
        handler.postDelayed(reportTask, REPORT_MS);
    }

    void stop() {
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(reportTask);
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(leCallback);
            } catch (IllegalStateException e) {
                // Bluetooth went off meanwhile; the scan is gone with it.
                Log.e("sails_bt", e.toString());
            }
        }
        scanning = false;
    }

    /** Forgets every heard beacon, e.g. on a floor change. */
    void reset() {
        synchronized (heard) {
            heard.clear();
        }
        history.clear();
    }

    /**
     * Switches Bluetooth off and on again, then calls back. False without a Bluetooth adapter.
     */
    boolean resetBle(final SAILS.OnResetFinishCallback finish) {
        final BluetoothAdapter adapter = adapter();
        if (adapter == null)
            return false;
        stop();
        reset();
        adapter.disable();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.enable();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish.onFinishReset();
                    }
                }, 1000);
            }
        }, 1000);
        return true;
    }

    void onResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (scanCallback != null)
            scanCallback.onLeScan(device, result.getRssi());
        String mac = device.getAddress();
        if (mac == null || mac.length() != 17)
            return;
        Beacon probe = new Beacon();
        probe.mac = mac.toUpperCase(Locale.US);
        probe.btleId = SmoothedBeacon.parseBeaconId(probe.mac);
        probe.ibeaconData = parseIBeacon(result.getScanRecord());
        probe.iBeacon = probe.ibeaconData;
        synchronized (heard) {
            SmoothedBeacon s = new SmoothedBeacon(probe);
            int i = Collections.binarySearch(heard, s, new SmoothedBeacon.BeaconKeyComparator());
            if (i >= 0) {
                s = heard.get(i);
                if (probe.ibeaconData != null)
                    s.beacon.ibeaconData = s.beacon.iBeacon = probe.ibeaconData;
            } else {
                heard.add(-i - 1, s);
            }
            s.beacon.timestamp = System.currentTimeMillis();
            s.setRawValue(result.getRssi());
        }
        if (engine.hasMode(4096)) {
            synchronized (patrollingBeacons) {
                for (int k = 0; k < patrollingBeacons.size(); k++)
                    if (patrollingBeacons.get(k).btleId == probe.btleId)
                        patrollingBeacons.remove(k--);
                probe.rssi = result.getRssi();
                probe.timestamp = System.currentTimeMillis();
                patrollingBeacons.add(probe);
            }
        }
    }

    /**
     * iBeacon frame: Apple manufacturer data 02 15, uuid (16 bytes), major, minor (2 bytes each),
     * measured power at 1 m (signed byte). The battery level is the first byte of the battery
     * service data when the beacon sends it, else -1. Null for other frames.
     */
    static Beacon.IBeaconData parseIBeacon(ScanRecord record) {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15)
            return null;
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++)
            uuid.append(String.format(Locale.US, "%02X", data[i]));
        String major = String.valueOf(((data[18] & 0xff) << 8) | (data[19] & 0xff));
        String minor = String.valueOf(((data[20] & 0xff) << 8) | (data[21] & 0xff));
        byte[] battery = record.getServiceData(BATTERY_SERVICE);
        return new Beacon.IBeaconData("4C000215", uuid.toString(), major, minor, data[22],
                battery != null && battery.length > 0 ? battery[0] & 0xff : -1);
    }

    /** One report: smooth, drop stale beacons, hand out the list strongest first. */
    void report() {
        List<SmoothedBeacon> scan = new ArrayList<>();
        List<Beacon> push = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (heard) {
            for (int i = 0; i < heard.size(); i++) {
                SmoothedBeacon s = heard.get(i);
                if (now - s.getTimestamp() > TIMEOUT_MS) {
                    heard.remove(i--);
                    continue;
                }
                s.applySmoothing();
                scan.add(s.copy());
                Beacon b = new Beacon();
                b.btleId = s.beacon.btleId;
                b.mac = s.beacon.mac;
                b.timestamp = s.beacon.timestamp;
                b.rssi = s.getSmoothedValue();
                push.add(b);
            }
        }
        Collections.sort(scan, new SmoothedBeacon.SmoothedValueComparator());
        Collections.sort(push, new Beacon.RssiComparator());
        OnSourceUpdateCallback cb = callback;
        if (cb == null)
            return;
        cb.OnUpdateBegin();
        cb.OnPUSHScanUpdated(push);
        if (engine.hasMode(64)) {
            history.add(scan);
            while (history.size() > TRI_SCANS)
                history.remove(0);
            cb.OnTRIScanUpdated(new ArrayList<>(history));
        } else {
            cb.OnFPScanUpdated(scan);
        }
    }
}
