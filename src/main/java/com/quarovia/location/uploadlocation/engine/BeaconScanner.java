/*
 * Scans Bluetooth LE advertisements, keeps a list of recently heard beacons whose addresses start
 * with B4:AB, and hands a copy sorted by smoothed signal strength to a BeaconListener. startScan
 * picks a path by API level. Below 21, an adapter callback runs either continuously or in on/off
 * cycles. From 21, a BluetoothLeScanner uses settings built in startLollipopScan. Every result
 * goes through onDeviceFound and recordBeacon into the id-sorted beacons list, which
 * PeriodicScanHandler reads every 100 ms to adjust scan mode, restart a silent scan, prune stale
 * entries and report. All handlers bind to the Looper of the thread that constructs the scanner.
 */
package com.quarovia.location.uploadlocation.engine;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.uploadlocation.engine.beacon.Beacon;
import com.quarovia.location.uploadlocation.engine.beacon.BeaconSignal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconScanner {

    /**
     * Static, so the choice is shared by every instance. When true and the adapter is off,
     * startScan enables it and retries instead of scanning. The retry path sets it back to true.
     */
    private static boolean autoTurnOnBluetooth = true;
    private long scanStartTime;
    private long lastRestartTime;
    /**
     * startScan checks whether Build.MODEL contains any of these substrings; a match on API 18–20
     * uses one continuous legacy scan instead of the on/off cycle.
     */
    private String[] legacyScanModels = {
            "GT-I950",
            "HTC One",
            "SM-G900",
            "X920",
            "901e",
            "F1f"
    };
    private BluetoothAdapter bluetoothAdapter = null;
    private boolean hasBle = false;
    private boolean scanning = false;
    private boolean paused;
    private boolean timedOut = false;

    private static long lastFlushTime = 0;


    private boolean pendingReport = false;

    /**
     * beaconStore is reached only through the synchronized wrapper beacons. It stays sorted by
     * BeaconSignal.IdComparator so recordBeacon can binary-search it, and iteration over it must
     * hold the lock on beacons.
     */
    private List<BeaconSignal> beaconStore = new ArrayList<BeaconSignal>();
    private List<BeaconSignal> beacons = Collections.synchronizedList(beaconStore);
    private List<BeaconSignal> pendingStore = new ArrayList<BeaconSignal>();
    private List<BeaconSignal> pendingBeacons = Collections.synchronizedList(pendingStore);

    private List<Beacon> rawRecords = Collections.synchronizedList(new ArrayList<Beacon>());
    private List<List<BeaconSignal>> batches = new ArrayList<List<BeaconSignal>>();

    /**
     * Each handler here is built with the no-argument Handler constructor during field
     * initialisation, so it binds to the Looper of the thread constructing BeaconScanner; that
     * thread must have a Looper.
     */
    private LegacyCycleHandler legacyCycle = new LegacyCycleHandler(this);
    private LegacyScanController legacyController = new LegacyScanController();
    private  DutyCycleHandler dutyCycle = new DutyCycleHandler(this);

    private static long lastEventTime = 0;
    /**
     * Delay between ticks of the two flush handlers: 50 ms, so up to 20 flushes per second.
     */
    private static long handlerDelayMs = 50;
    private ScanCycleHandler lollipopScanner = new ScanCycleHandler(this);
    private BatchFlushHandler batchFlusher = new BatchFlushHandler(this);
    private PeriodicScanHandler periodicHandler = new PeriodicScanHandler(this);

    private BluetoothAdapter.LeScanCallback leCallback = null;
    private ScanCallback scanCallback = null;
    private BluetoothLeScanner leScanner = null;
    private ScanSettings scanSettings = null;

    private BeaconListener listener = null;

    private final Context context;


    /**
     * Starts at low power. adjustScanMode moves it between this and the fast mode that
     * PeriodicScanHandler tests for.
     */
    private int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;

    /**
     * Set at construction, so the restart check in PeriodicScanHandler waits 3 s before its first
     * restart. After that only updates to an already tracked beacon move it.
     */
    private long lastBeaconTime = System.currentTimeMillis();
    /**
     * Time a B4:AB address was last heard. The starting value 0 keeps adjustScanMode in low power
     * until the first match.
     */
    private long lastTargetSeen = 0;
    /**
     * Counts scan restarts since the last matching device. PeriodicScanHandler allows at most 3,
     * and onDeviceFound resets it to 0.
     */
    private int restartCount = 0;



    /**
     * stopScan sets stopRequested so that a pending retry runnable from startScan skips its retry.
     * enableRequested limits bluetoothAdapter.enable() to one call until stopScan clears it.
     */
    boolean stopRequested = false;
    boolean enableRequested = false;

    public static void setAutoTurnOnBluetooth(boolean autoTurnOnBluetooth) {
        L.e("autoTurnOnBT1:", autoTurnOnBluetooth+"");

        BeaconScanner.autoTurnOnBluetooth = autoTurnOnBluetooth;
    }

    @TargetApi(18)
    BeaconScanner(Context context) {
        this.context = context;

        // hasBle stays false when there is no PackageManager or no BLE feature, and then startScan
        // and stopScan do nothing.
        if (context.getPackageManager() != null) {
            hasBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        if (hasBle) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();


            // API 18–20 uses the adapter-level callback. Each advertisement is parsed on a new
            // thread, so onDeviceFound and the lock it takes in recordBeacon run off the callback
            // thread.
            if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 18) {

                leCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onDeviceFound(device, rssi, scanRecord);
                            }
                        });
                        myThread.start();
                    }
                };
            }
            else if (Build.VERSION.SDK_INT >= 21) {
                // On API 21+ this builds the scanner, settings and callback now. scanning is still
                // false, so no scan starts here.
                startLollipopScan(scanMode);

            }

        }

    }
    /**
     * Rebuilds the LE scanner, settings and callback for mode. If a scan was running it is stopped
     * and started again with the new settings. Only the LE scan itself is restarted, so tracked
     * beacons and the timeout latch are kept.
     */
    @TargetApi(21)
    void startLollipopScan(int mode) {
        if (Build.VERSION.SDK_INT >= 21) {

            // Taken before the teardown, so the scan is restarted at the end only if it was
            // running on entry.
            boolean lastScanState = scanning;


            if (leScanner != null) {
                if (scanning) {
                    lollipopScanner.stopScanning();
                }
                leScanner = null;
                scanSettings = null;
                scanCallback = null;
            }

            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(mode)
                    .build();
            scanMode = mode;

            // Each result is parsed on its own thread, as on the legacy path.
            scanCallback = new ScanCallback() {
                @TargetApi(21)
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                        }
                    });
                    thread.start();
                }

                @TargetApi(21)
                public void onBatchScanResults(List<ScanResult> scanResults) {
                    super.onBatchScanResults(scanResults);
                }

                @TargetApi(21)
                public void onScanFailed(int errorCode) {
                    if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                        Log.e("ScanFailed", "SCAN_FAILED_ALREADY_STARTED");
                    }
                    else if (errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR)  {
                        Log.e("ScanFailed", "SCAN_FAILED_INTERNAL_ERROR");
                    }
                    else if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        Log.e("ScanFailed", "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                    }
                    else if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
                        Log.e("ScanFailed", "SCAN_FAILED_FEATURE_UNSUPPORTED");
                    }
                }
            };

            if (lastScanState) {
                lollipopScanner.startScanning();
            }
        }
    }

    interface BeaconListener {
        void onBeaconsUpdated(List<BeaconSignal> beacons);

        void onTimeout();
    }
    /**
     * Set this before startScan so that onTimeout and the first report reach the listener.
     */
    void setListener(BeaconListener listener) {
        this.listener = listener;
    }
    /**
     * Clears enableRequested so a later startScan may call enable() again, and sets stopRequested
     * so a pending retry does not restart scanning. The loops and LE scans are stopped only when
     * scanning is true; while waiting for Bluetooth to turn on, only the flags change.
     */
    void stopScan() {
        enableRequested=false;
        stopRequested=true;
        if (hasBle && Build.VERSION.SDK_INT >= 18 && scanning) {
            legacyCycle.stop();
            legacyController.stopLeScan();
            dutyCycle.stop();
            batchFlusher.stop();
            lollipopScanner.stopScanning();
            periodicHandler.stopLoop();
            scanning = false;
        }
    }

    /**
     * Does nothing without BLE, below API 18, or while already scanning. If the adapter is enabled
     * or auto-enable is off, it clears all lists and starts the path for this API level plus the
     * report loop. Otherwise it asks for Bluetooth to be enabled after 200 ms and retries after
     * 1000 ms.
     */
    void startScan() {
        if (hasBle && Build.VERSION.SDK_INT >= 18 && !scanning) {
            if (bluetoothAdapter.isEnabled()||!autoTurnOnBluetooth) {

                // should a workaround be applied for this device?
                boolean scanWorkaroundRequired = false;
                for (String key: legacyScanModels) {
                    if (Build.MODEL.contains(key)) {
                        scanWorkaroundRequired = true;
                        break;
                    }
                }

                // clear any existing records

                beacons.clear();
                // Each start begins from empty lists, so beacons from an earlier session are never
                // reported again.
                pendingBeacons.clear();
                batches.clear();
                rawRecords.clear();

                // choose the right scanning method

                if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 21) {

                    // Listed models scan continuously. Others go through LegacyCycleHandler, whose
                    // first tick comes 100 ms after start3.
                    if (scanWorkaroundRequired) {
                        legacyController.startLeScan();
                    }
                    else {
                        legacyCycle.start3();
                    }
                }
                else if (Build.VERSION.SDK_INT >= 21) {


                    if (bluetoothAdapter != null && bluetoothAdapter.isOffloadedFilteringSupported()) {
                    }
                    Log.d("sails_bt", "btleReceiver21");
                    // Reuses the scanner built in the constructor or in startLollipopScan, and
                    // fetches one only if none exists yet.
                    if (leScanner == null) {
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    }
                    lollipopScanner.startScanning();
                }

                // start looping to derive the beacon list

                periodicHandler.startLoop(100);

                scanning = true;
                // Resets the timeout latch, so onTimeout fires again 2500 ms after this start.
                timedOut = false;
                pendingReport = false;
                scanStartTime = System.currentTimeMillis();
                lastRestartTime = System.currentTimeMillis();
            }else {
                // Reached with the adapter off and auto-enable on. Clearing stopRequested means
                // only a stopScan from this point on can cancel the retry.
                stopRequested = false;
                // The no-argument Handler posts to the caller's Looper, so the retry and the
                // enable call run on that thread.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If stopScan ran during the last second, the retry is dropped and the
                        // flag is cleared.
                        if(stopRequested){
                            stopRequested = false;
                        }else {
                            // Fetches the adapter and LE scanner again, then repeats startScan. If
                            // Bluetooth is still off, that schedules another round, so this
                            // retries every second until Bluetooth is enabled or stopScan runs.
                            BluetoothManager bluetoothManager =
                                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                            bluetoothAdapter = bluetoothManager.getAdapter();
                            if (Build.VERSION.SDK_INT >= 21) {
                                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                            }
                            autoTurnOnBluetooth = true;
                            scanning = false;
                            Log.d("sails_bt", "enablesource");
                            startScan();
                        }
                    }
                }, 1000);

                Handler h2 = new Handler();
                h2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // enable() is requested at most once until stopScan resets
                        // enableRequested, even while the retry above keeps looping.
                        if(!enableRequested){
                            bluetoothAdapter.enable();
                            enableRequested = true;
                        }
                    }
                },200);


            }
        }
    }

    /**
     * Builds a Beacon from one advertisement but records it only when the address starts with
     * B4:AB; other devices are parsed and dropped. If bytes 4–8 equal the fixed prefix, bytes
     * 9–24, 25–26 and 27–28 become three ids and byte 29 the measured power. Addresses starting
     * with B4:AB:2C:F instead get a fixed record with weight 100.
     */
    private void onDeviceFound(BluetoothDevice device, final int rssi, byte[] scanRecord) {

        final Beacon beacon = new Beacon();
        beacon.timestamp = System.currentTimeMillis();
        beacon.uid = Beacon.uidFromAddress(device.getAddress());
        beacon.rssi = rssi;

        if (device != null) {
            beacon.name = device.getName();
            beacon.address = device.getAddress();
            String prefix = HexUtil.toHex(Arrays.copyOfRange(scanRecord, 4, 9));
            if (prefix.equals("FF4C000215")) {
                String fullPrefix = HexUtil.toHex(Arrays.copyOfRange(scanRecord, 0, 9));
                String id1=HexUtil.toHex(Arrays.copyOfRange(scanRecord, 9, 25));
                String id2=HexUtil.toHex(Arrays.copyOfRange(scanRecord, 25, 27));
                String id3=HexUtil.toHex(Arrays.copyOfRange(scanRecord, 27, 29));

                //Measured Power
                int signal = 0;

                // Worked example: byte 29 = 0xC5 gives hex "C5", which parses as 197; minus 256
                // gives -59. The second BeaconRecord argument is then -59 & 0x07 = 5.
                try {
                    signal = Integer.parseInt(HexUtil.toHex(Arrays.copyOfRange(scanRecord, 29, 30)), 16);
                    // the measured power byte is signed
                   signal=signal-256;

                } catch (NumberFormatException nfe) {
                    Log.e("SAILS", nfe.toString());
                }

                beacon.signal = new Beacon.BeaconRecord(
                        new Beacon.BeaconIdentity(fullPrefix , id1, id2, id3, signal),
                        (byte) (signal & 0x07));

            }
            // Checked after the prefix match, so for these addresses it replaces any record parsed
            // above.
            if(beacon.address.substring(0, 10).equalsIgnoreCase("B4:AB:2C:F")){
                beacon.signal = new Beacon.BeaconRecord(
                        new Beacon.BeaconIdentity("1234FF4C000215", "00000000","000", "000", 10));
                ((Beacon.BeaconRecord)beacon.signal).weight = 100;
            }

            // This check gates recording. A match also marks the target as seen for adjustScanMode
            // and clears the restart counter.
            if (beacon.address.substring(0, 5).equalsIgnoreCase("B4:AB")) {

                lastTargetSeen = System.currentTimeMillis();
                restartCount = 0;
                recordBeacon(beacon);

            }
        }
    }


    /**
     * Converts bytes to uppercase hex text. decodeTable maps ASCII '0'–'9', 'A'–'F' and 'a'–'f' to
     * their digit values, and every other code below 128 to -1.
     */
    static final class HexUtil {
        private final static byte[] decodeTable = new byte[128];

        static {
            for (int i = 0; i < decodeTable.length; i++) {
                decodeTable[i] = -1;
            }
            for (int i = '9'; i >= '0'; --i) {
                decodeTable[i] = (byte) (i - '0');
            }
            for (int i = 'F'; i >= 'A'; --i) {
                decodeTable[i] = (byte) (i - 'A' + 10);
            }
            for (int i = 'f'; i >= 'a'; --i) {
                decodeTable[i] = (byte) (i - 'a' + 10);
            }
        }

        /**
         * Holds '0'–'9' then 'A'–'F', indexed by a 4-bit value.
         */
        private final static char[] encodeTable = new char[16];

        static {
            for (int i = 0; i < 10; ++i) {
                encodeTable[i] = (char) (i + '0');
            }
            for (int i = 10; i <= 15; ++i) {
                encodeTable[i] = (char) (i + 'A' - 10);
            }
        }


        /**
         * Returns null for null input and an empty string for an empty array. Otherwise it writes
         * two characters per byte, high nibble first.
         */
        public static String toHex(byte[] data) {
            if (data == null)
                return null;

            final int n = data.length;
            final char[] cs = new char[n * 2];

            for (int i = 0; i < n; ++i) {
                int ch = data[i];
                // Negative bytes are shifted into 0–255 so the shift and mask stay inside the
                // table. For example, -1 becomes 255, giving indexes 15 and 15, so "FF".
                if (ch < 0) ch += 256;
                cs[i * 2] = encodeTable[ch >> 4];
                cs[i * 2 + 1] = encodeTable[ch & 15];
            }

            return new String(cs);
        }

    }

    /**
     * Drives the report loop on its Looper. Each tick calls adjustScanMode; on the legacy path or
     * in fast mode it also restarts a silent scan, prunes stale beacons and reports. The scanner
     * is held weakly, and once it is collected a tick only reschedules.
     */
    static class PeriodicScanHandler extends Handler {
        // how often the loop process attempts to send out a beacon report
        static int reportIntervalMs = 1000;
        /**
         * A beacon not updated for more than 5000 ms has its raw rssi reset and is left out when
         * the list is rebuilt on that tick.
         */
        static int beaconTimeoutMs = 5000;

        private WeakReference<BeaconScanner> scannerRef = null;

        // loop interval in milliseconds, default at 100ms
        int loopIntervalMs = 100;

        private boolean running = false;
        long lastReportTime = 0;

        PeriodicScanHandler(BeaconScanner scanner) {
            scannerRef = new WeakReference<BeaconScanner>(scanner);
        }

        /**
         * The parameter shadows the field, so only the first delay uses it.
         */
        public void startLoop(int loopIntervalMs) {
            running = true;
            scheduleNext(loopIntervalMs);
        }

        /**
         * The next tick sees running false and does not reschedule, which ends the loop. A message
         * already queued still arrives but does nothing.
         */
        public void stopLoop() {
            running = false;
        }

        @Override
        public void handleMessage(Message msg) {
            if (running) {
                BeaconScanner scanner = scannerRef.get();
                if (scanner != null) scanner.adjustScanMode();

                if (scanner != null) {

                    // Smoothing, pruning and reporting happen while the API 21+ scan runs in
                    // low-latency mode, and always on the legacy path (below API 21), which has no
                    // scan modes; otherwise a tick only calls adjustScanMode.
                    if (Build.VERSION.SDK_INT < 21 || scanner.scanMode == ScanSettings.SCAN_MODE_LOW_LATENCY) {

                        // restart the scan?
                        if (System.currentTimeMillis() - scanner.lastBeaconTime > 3000 &&
                                scanner.restartCount < 3) {
                            scanner.restartCount++;
                            Log.d("SAILS", "restart BLE scan procedure since there is no beacon scanned!");
                            scanner.lastBeaconTime = System.currentTimeMillis();

                            scanner.restartLollipopScan();
                        }

                        // Traverse the beacon list and smooth all of the beacons' signal record.

                        List beaconsTmp = Collections.synchronizedList(new ArrayList<BeaconSignal>());
                        synchronized (scanner.beacons) {
                            for (BeaconSignal target : scanner.beacons) {
                                target.smooth();

                                long timeout = System.currentTimeMillis() - target.getLastUpdateTime();
                                if (timeout > beaconTimeoutMs) {
                                    // Reset the raw rssi for timeout beacon and drop it from the list
                                    target.resetRawRssi();
                                } else {
                                    // this beacon has been seen recently, add to output list
                                    beaconsTmp.add(target);
                                }
                            }
                            scanner.beacons.clear();
                            scanner.beacons.addAll(beaconsTmp);
                        }

                        // checkTimeout returns true only from 2500 ms after startScan and may fire
                        // onTimeout here. Reports are then spaced more than reportIntervalMs
                        // apart.
                        if (scanner.listener != null && scanner.checkTimeout() &&
                                System.currentTimeMillis() - lastReportTime > reportIntervalMs) {

                            lastReportTime = System.currentTimeMillis();

                            // create a copy of the raw beacons so that removals from this list do not affect the output

                            List<BeaconSignal> beaconsCopy = Collections.synchronizedList(new ArrayList<BeaconSignal>());
                            // The copies are taken under the lock on beacons, then sorted and
                            // reported outside it.
                            synchronized (scanner.beacons) {
                                for (BeaconSignal beacon : scanner.beacons) {
                                    beaconsCopy.add(beacon.copy());
                                }
                            }

                            synchronized (beaconsCopy) {
                                // Sort the beacons by their Smoothed rssi value rather than raw rssi, strongest first
                                Collections.sort(beaconsCopy, new Comparator() {
                                    @Override
                                    public int compare(Object t0, Object t1) {
                                        return compareBySmoothedRssi((BeaconSignal) t0, (BeaconSignal) t1);
                                    }

                                    public int compareBySmoothedRssi(BeaconSignal t0, BeaconSignal t1) {
                                        // Returns -1 when t0 is stronger, so -60 sorts before -75.
                                        // Equal values compare as 0 and keep their order, because
                                        // Collections.sort is stable.
                                        return t0.getSmoothedRssi() == t1.getSmoothedRssi() ? 0 : (t0.getSmoothedRssi() > t1.getSmoothedRssi() ? -1 : 1);
                                    }
                                });

                                // report the beacons
                                scanner.listener.onBeaconsUpdated(beaconsCopy);
                            }
                        }
                    }

                }

                // Rescheduled even when the scanner has been collected; only stopLoop ends the
                // loop.
                scheduleNext(loopIntervalMs);
            }
        }

        /**
         * Removing queued what=0 messages first keeps at most one pending tick, so a repeated
         * startLoop does not double the rate.
         */
        public void scheduleNext(long delayMs) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMs);
        }
    }

    /**
     * When running, each tick drains pendingResults under its lock, asks the stack to flush
     * results held for scanCallback, and parses the drained results on a new thread. It
     * reschedules every handlerDelayMs. stop clears running and paused, so the next tick neither
     * processes nor reschedules.
     */
    @TargetApi(21)
    class BatchFlushHandler extends Handler {

        boolean running = false;
        boolean paused = false;

        final Map<String,ScanResult> pendingResults = new HashMap<>();


        private final WeakReference<BeaconScanner> scannerRef;

        BatchFlushHandler(BeaconScanner scanner) {
            scannerRef = new WeakReference<BeaconScanner>(scanner);
        }

        public void stop() {
            paused = false;
            running = false;
        }

        @Override
        public void handleMessage(Message msg) {
            if (running) {
                final BeaconScanner scanner = scannerRef.get();
                if (scanner != null) {

                    final List<ScanResult> results;

                    synchronized (pendingResults) {
                        results = new ArrayList<ScanResult>(pendingResults.values());
                        pendingResults.clear();

                        scanner.leScanner.flushPendingScanResults(scanCallback);
                    }


                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // process results now
                            for (ScanResult result: results) {
                                //  make sure the result is fresh (not more than half a second old)
                                long resultAgeNs = SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos();
                                // 500000000 ns is 0.5 s, so a result observed 300 ms ago is parsed
                                // and one 700 ms old is skipped. Both times come from the
                                // elapsed-realtime clock.
                                if (resultAgeNs <= 500000000) {
                                    scanner.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                                }
                            }
                        }
                    });
                    t.start();

                }
                scheduleNext(BeaconScanner.handlerDelayMs);
            }
        }

        public void scheduleNext(long delayMs) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMs);
        }
    }

    /**
     * Starts and stops the API 21 scan with no filters and the current scanSettings. While
     * running, each tick flushes batched results to scanCallback every handlerDelayMs. Start and
     * stop skip the Bluetooth call when the scanner, callback or enabled adapter is missing, but
     * running is still updated.
     */
    @TargetApi(21)
    class ScanCycleHandler extends Handler {
        WeakReference<BeaconScanner> scannerRef;

        boolean running = false;

        ScanCycleHandler(BeaconScanner scanner) {
            scannerRef = new WeakReference<BeaconScanner>(scanner);
        }

        void startScanning() {
            if (leScanner != null && scanCallback != null && bluetoothAdapter.isEnabled()) {
                leScanner.startScan(null, scanSettings, scanCallback);
            }

            running = true;
        }

        void stopScanning() {

            if (leScanner != null && scanCallback != null && bluetoothAdapter.isEnabled()) {
                leScanner.stopScan(scanCallback);

            }
            running = false;
        }

        @Override
        public void handleMessage(Message msg) {
            if (running) {
                BeaconScanner scanner = scannerRef.get();
                if (scanner != null) {
                    if (scanner.leScanner != null && scanCallback != null) {

                        scanner.leScanner.flushPendingScanResults(scanCallback);
                    }
                }
                scheduleNext(BeaconScanner.handlerDelayMs);
            }
        }

        public void scheduleNext(long delayMs) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMs);
        }
    }

    /**
     * Continuous adapter-level scan used on API 18–20 for models in legacyScanModels. Both calls
     * do nothing while Bluetooth is off or no legacy callback exists.
     */
    @TargetApi(18)
    class LegacyScanController {
        void startLeScan() {
            if (bluetoothAdapter != null && leCallback != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.startLeScan(leCallback);
            }
        }

        void stopLeScan() {
            if (bluetoothAdapter != null && leCallback != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(leCallback);
            }
        }


    }

    /**
     * Alternates an API 21 scan 5000 ms on and 600 ms off, tracking the phase in scanOn. Each tick
     * flips the phase and schedules the next tick after the new phase's window. stop clears
     * running and stops the scan.
     */
    @TargetApi(21)
    class DutyCycleHandler extends Handler {
        WeakReference<BeaconScanner> scannerRef;

        boolean running = false;
        boolean scanOn = false;
        int scanWindowMs=5000;
        int pauseWindowMs=600;

        DutyCycleHandler(BeaconScanner scanner) {
            scannerRef = new WeakReference<BeaconScanner>(scanner);
        }



        void stop() {
            running=false;
            if (leScanner != null && scanCallback != null && bluetoothAdapter.isEnabled()) {
                leScanner.stopScan(scanCallback);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (running) {
                BeaconScanner scanner = scannerRef.get();
                if (scanner != null) {

                    if (!scanOn) {
                        if (scanner.leScanner != null && scanCallback != null && scanner.bluetoothAdapter.isEnabled()) {
                            scanner.leScanner.startScan(null, scanSettings, scanCallback);
                        }
                        scanOn=true;
                        scheduleNext(scanWindowMs);
                    }
                    else {
                        if (scanner.leScanner != null && scanCallback != null && scanner.bluetoothAdapter.isEnabled()) {
                            scanner.leScanner.stopScan(scanCallback);
                        }
                        scanOn = false;
                        scheduleNext(pauseWindowMs);
                    }

                }
            }
        }

        public void scheduleNext(long delayMs) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMs);
        }
    }

    /**
     * Latches once 2500 ms have passed since startScan. The first call after that sets timedOut,
     * calls onTimeout once and returns true; later calls return true without calling it again. For
     * example, a call 2400 ms after start returns false, and one at 2600 ms fires.
     */
    private boolean checkTimeout() {
        if (!timedOut) {
            if (System.currentTimeMillis() - scanStartTime > 2500) {
                timedOut = true;
                if (listener != null) listener.onTimeout();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs on every report tick. It switches to CALLBACK_TYPE_FIRST_MATCH, whose value equals
     * SCAN_MODE_LOW_LATENCY, when a target was seen within 10 s, and back to low power after 20 s
     * without one. Between 10 and 20 s the mode stays as it is, so a target last seen 15 s ago
     * changes nothing. Below API 21, startLollipopScan does nothing and scanMode stays low power.
     */
    @TargetApi(21)
    private void adjustScanMode() {

        if (scanMode == ScanSettings.CALLBACK_TYPE_FIRST_MATCH) {
            if (System.currentTimeMillis() - lastTargetSeen > 20000) {
                startLollipopScan(ScanSettings.SCAN_MODE_LOW_POWER);
                Log.d("sails_scan", "LOW_POWER");
            }
        }
        else {
            if (System.currentTimeMillis() - lastTargetSeen < 10000) {
                startLollipopScan(ScanSettings.CALLBACK_TYPE_FIRST_MATCH);
                Log.d("sails_scan", "LOW_LATENCY");
            }
        }
    }

    /**
     * Merges one parsed beacon into the id-sorted list under its lock. A known id gets the new raw
     * rssi and refreshes lastBeaconTime. An unknown id is inserted at binarySearch's insertion
     * point: a return of -3 means not found, and -(-3) - 1 = 2 gives index 2.
     */
    private void recordBeacon(Beacon beacon) {
        // Called first so that onTimeout can fire when a beacon arrives, even between ticks.
        checkTimeout();

        BeaconSignal target = new BeaconSignal(beacon);

        synchronized (beacons){
            // If the new beacon exists, then just update the beacon object
            int loc = Collections.binarySearch(beacons, target, new BeaconSignal.IdComparator());
            if( loc >= 0){
                // Update the new rssi for the beacon
                double smoothedRssi = beacon.rssi;
                BeaconSignal existBeacon = beacons.get(loc);
                existBeacon.setRawRssi(smoothedRssi);
                lastBeaconTime = System.currentTimeMillis();
                return;
            }

            // The beacon is new: insert it at its sorted position.
            double rssi = beacon.rssi;
            BeaconSignal beaconSignal = new BeaconSignal(beacon);
            beaconSignal.setRawRssi(rssi);
            synchronized (beacons) {
                beacons.add(-loc - 1, beaconSignal);
            }
        }
    }

    /**
     * Stops the API 21 scan and starts it again 300 ms later through a Handler on the caller's
     * Looper, unless stopScan has cleared scanning by then. Tracked beacons are kept.
     */
    private void restartLollipopScan() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (scanning) {
                lollipopScanner.stopScanning();
            }
            // restart the scan after a short delay
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        lollipopScanner.startScanning();
                    }
                }
            }, 300);
        }
    }

    /**
     * Cycles the API 18–20 adapter scan 638 ms on and 100 ms off, a 738 ms period, once start3
     * schedules the first tick after 100 ms. stop clears running and stops the scan without the
     * enabled check that the ticks use.
     */
    @TargetApi(18)
    class LegacyCycleHandler extends Handler {
        WeakReference<BeaconScanner> scannerRef;

        boolean running = false;
        boolean scanOn = false;

        int legacyScanMs = 638;
        int legacyPauseMs = 100;

        LegacyCycleHandler(BeaconScanner scanner) {
            scannerRef = new WeakReference<BeaconScanner>(scanner);
        }

        void start3() {
            running = true;
            scheduleNext(100);
        }

        void stop() {
            running = false;
            if (bluetoothAdapter != null && leCallback != null) {
                bluetoothAdapter.stopLeScan(leCallback);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (running) {
                BeaconScanner scanner = scannerRef.get();
                if (scanner != null) {
                    if (!scanOn) {
                        if (scanner.bluetoothAdapter != null && leCallback != null && bluetoothAdapter.isEnabled()) {
                            scanner.bluetoothAdapter.startLeScan(leCallback);
                        }
                        scanOn = true;
                        scheduleNext(legacyScanMs);
                    }
                    else {
                        if (scanner.bluetoothAdapter != null && leCallback != null && bluetoothAdapter.isEnabled()) {
                            scanner.bluetoothAdapter.stopLeScan(leCallback);
                        }
                        scanOn = false;
                        scheduleNext(legacyPauseMs);
                    }
                }
            }
        }

        public void scheduleNext(long delayMs) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMs);
        }
    }

}
