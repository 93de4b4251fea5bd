/*
 * Loads an indoor building map into a PositionEngine and answers position, floor, heading, region
 * and routing queries about it. Archives from raw resources, local files or the cloud client are
 * unzipped under the app files directory. loadBuildingFromFile then parses them and rebuilds the
 * engine's sorted lookup lists. Queries take their values from one of three sources, chosen by the
 * mode bits in engine.modeFlags: simulation values, a GPS fix once updateGpsState sets useGps, or
 * the engine's own estimate. The constructor must run first because it sets the static appContext.
 * After that come a load, setMode and startLocatingEngine, while SmoothingHandler eases the routed
 * position.
 */
package com.fenrovia.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.fenrovia.engine.overlay.ScreenDensity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The main APIs for usage!
 *
 */
public class SAILS implements java.io.Serializable {
    static final int NONE = 0; // 沒開任何東西
    /**
     * Each mode is a single bit, so modes combine with |: WIFI_GFP is 1, WIFI_GFP_IMU 2, WIFI_IMU
     * 4, WIFI_BEACON 8, BLE_GFP 16, BLE_GFP_IMU 32, BLE_BEACON 64, BLE_IMU 128 and BLE_ADVERTISING
     * 256. For example, BLE_GFP_IMU | WITH_GPS is 32 + 2048 = 2080, and checkMode tests that every
     * requested bit is present.
     */
    static final int WIFI_GFP = 1;
    public static final int WIFI_GFP_IMU = WIFI_GFP << 1;
    static final int WIFI_IMU = WIFI_GFP << 2;
    static final int WIFI_BEACON = WIFI_GFP << 3;
    static final int BLE_GFP = WIFI_GFP << 4;
    public static final int BLE_GFP_IMU = WIFI_GFP << 5;
    static final int BLE_BEACON = WIFI_GFP << 6;
    static final int BLE_IMU = WIFI_GFP << 7;
    public static final int BLE_ADVERTISING = WIFI_GFP << 8;

    /**
     * The behaviour flags continue the same bit sequence: WITHOUT_FOLLOW_HEADING is 512,
     * BACKGROUND 1024 and WITH_GPS 2048.
     */
    public static final int WITHOUT_FOLLOW_HEADING = BLE_ADVERTISING << 1;
    public static final int BACKGROUND = WITHOUT_FOLLOW_HEADING << 1;
    /***
     * 啟動定位時一併建立GPS定位
     */
    public static final int WITH_GPS = BACKGROUND << 1;
    /***
     * 模擬定位模式
     * <br>請用{@link #setSimulationFloor(String)}、{@link #setSimulationLongitude(double)}、{@link #setSimulationLatitude(double)}定位
     */
    public static final int SIMULATION = WITH_GPS << 2;
    /**
     * BEACON_PATROLLING takes 4096, the bit between WITH_GPS (2048) and SIMULATION (8192), so no
     * two flags share a bit.
     */
    public static final int BEACON_PATROLLING = WITH_GPS << 1;
    /**
     * Float.toString of 5.2f yields the text "5.2".
     */
    static final String APP_VERSION = Float.toString((float) 5.2);
    /***
     * 地圖目錄位置
     */
    static final String MAP_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/SAILSMap";
    /**
     * This field is static and every constructor call replaces it, so the most recently
     * constructed instance's context is the one all instances and the static unzip helper use.
     */
    private static Context appContext = null;
    /**
     * setGPSFloorLayer records the name here even when no floor has that name; the matching floor
     * itself goes to engine.defaultFloor.
     */
    String gpsFloorLayer = "";
    PositionEngine engine;
    /**
     * The simulation values are returned as they are while SIMULATION is set. The smoothed and
     * target pairs belong to SmoothingHandler: target is where the routed position should move to,
     * smoothed is the eased value, and a 0 in either coordinate means the pair is not yet seeded.
     */
    private double simulationLatitude, simulationLongitude, smoothedLatitude = 0,
            targetLatitude = 0,
            smoothedLongitude = 0, targetLongitude = 0,
            simulationHeading = 0;
    /**
     * setSpeedFactor copies this factor onto every floor and onto engine.distanceScale. It is kept
     * here so that loadBuildingFromFile can apply it again to newly parsed floors.
     */
    private double speedFactor = 1.0;
    /**
     * Hysteresis state for getMapViewRotation. It is set once the walking heading comes close to
     * the route heading and cleared when the heading drifts too far from it.
     */
    private boolean routeHeadingLocked = false;
    /**
     * Time in milliseconds of the last full pass of updateGpsState, which runs its switching logic
     * at most once every 500 ms.
     */
    private long lastGpsCheckTime = 0;
    private GPSLocation gpsLocation = null;
    /**
     * False while a building is being extracted or parsed, and set true only at the end of a
     * successful load, so a failed load leaves it false.
     */
    private boolean mapReady = false;
    /**
     * Becomes true once updateGpsState decides that the GPS fix should replace the indoor
     * estimate. The position, floor, heading and accuracy getters all branch on it.
     */
    private boolean useGps = false;
    /**
     * When true, the four floor list getters each reverse their list, so the lists stay aligned
     * index by index.
     */
    private boolean reverseFloors = false;
    /***
     * 為 false 時 {@link #getAccuracy()} 固定回傳 0.01
     */
    public boolean showAccuracy = false;
    /**
     * SharedPreferences file used by the cloud loads. It holds a per-building boolean, keyed by
     * building id, that is set after a successful load, plus the deferred-unzip keys "<id>
     * downloaded", "mapzipfile" and "mapTimestamp". Local map versions are kept apart, in the file
     * "sails" under the key "map_ver".
     */
    private String cloudPrefsName = "sails_cloud";
    /**
     * Fetches building info and map archives; its building and currentFile fields are read after
     * its callbacks report success.
     */
    private final BuildingClient cloudLoader;

    /**
     * The attached map view, or null. The routing-aware getters fall back to the raw position when
     * it is null.
     */
    SAILSMapView mapView = null;
    /**
     * currentRegion and lastPathVersion hold the destination and the PathRoutingManager.routeMode
     * of the last route3DwithSavedRoutedPath call. A change in either one discards the saved path.
     */
    private LocationRegion currentRegion = null;
    private int lastPathVersion = 0;
    /**
     * Set by getProcessLongitude when it snapped to the first remaining path node; each call that
     * reaches its non-smoothed branch clears it first.
     */
    boolean routeLongitudeSnapped = false;
    /**
     * Number of consecutive 500 ms GPS checks in updateGpsState that met the accuracy limit. Any
     * miss resets it to 0, and so does startLocatingEngine.
     */
    int stableFixCount = 0;
    private OnBTDisableAlertCallback btDisableAlertCallback = null;
    /**
     * Receives events from LocationSignalPlayer during replay and passes them into the engine:
     * steps go to the trace engine, headings to the complementary engine and BLE scans to
     * forwardBleScan. LSPLoad installs it on the player.
     */
    private LocationSignalPlayer.SensorEventListener sensorListener = new LocationSignalPlayer.SensorEventListener() {
        @Override
        public void onStep() {
            engine.traceEngine.onStep();
        }

        @Override
        public void onHeading(double degrees) {
            engine.complementaryEngine.feedHeading(degrees);
        }

        @Override
        public void onBLEScan(List<SmoothedBeacon> beacons) {
            engine.forwardBleScan(beacons);
        }

        @Override
        public void onGPS(Location location) {
            // Recorded GPS samples are dropped unless the engine has a GPS source. This class
            // attaches one only under WITH_GPS, in startLocatingEngine or updateGpsState.
            if (engine.gpsLocation != null)
                gpsLocation.processLocation(location);
        }
    };
    /**
     * Playback flag: LSPPlay sets it once the player has started, and LSPStop clears it.
     */
    boolean signalPlaying = false;
    LocationSignalPlayer signalPlayer = new LocationSignalPlayer();
    /**
     * Created together with this instance and started by startLocatingEngine; it holds this object
     * only through a weak reference.
     */
    SmoothingHandler updateHandler = new SmoothingHandler(this);

    /**
     * Must run before any loader, because the static appContext set here is used by every map
     * load, preference read and system service lookup. The engine and the cloud client are both
     * built from the same context.
     */
    public SAILS(Context context) {
        appContext = context;
        // Registers this instance with BeaconLocator. This class reads and writes BeaconLocator's
        // static state elsewhere, such as defaultFloor, the thresholds and useSimpleMode.
        BeaconLocator.setSails(this);
        engine = new PositionEngine(context);
        cloudLoader = new BuildingClient(context);
        // Copies the display density into the static ScreenDensity of the overlay package, which
        // all instances share.
        ScreenDensity.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Extracts a downloaded archive into files/SAILSMap/<id>. ZipExtractor deletes that directory
     * first. Any exception is printed and swallowed, so callers go on to parse whatever is left
     * and only learn of a failure when that parse fails.
     */
    private static void unzipMapFile(File zipFile, String musemId) {
        File dir = new File(appContext.getFilesDir(), "SAILSMap/" + musemId);
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipFile));
            new ZipExtractor().extractZip(zip, dir, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BuildingClient.closeQuietly(zip);
        }
    }

    /**
     * Returns false if opening or writing the file fails. The close in the finally block covers
     * the case where write throws before the first close. Calling close again after a successful
     * close has no effect.
     */
    private static boolean writeStringToFile(String content, File file) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole file with every line ending turned into "\n", or "" if the file cannot be
     * read, which includes a missing file. A file written as "T" therefore reads back as "T\n",
     * which is why the version checks append "\n" before comparing.
     */
    private static String readFileText(File file) {
        String text;
        try {
            FileInputStream stream = new FileInputStream(file);
            text = readStream(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    /**
     * 算地理資訊兩點之間的Heading，經緯度請用double表示
     */
    public static double GetBearDegree(double lon1, double lat1, double lon2, double lat2) {
        // Bearing in degrees from point 1 to point 2, measured from north with east positive, in
        // the range -180 to 180. The longitude difference is scaled by cos(lat2), so east-west
        // degrees shrink toward the poles. Example: from (lon 0, lat 0) to (lon 1, lat 0) gives
        // atan2(1, 0) = 90, due east, and to (lon 0, lat 1) it gives 0.
        return Math.toDegrees(Math.atan2((lon2 - lon1) * Math.cos(Math.toRadians(lat2)), lat2 - lat1));
    }

    /**
     * Returns the first floor whose number matches, or null when no building is loaded or no floor
     * matches.
     */
    private Floor findFloorByNumber(int i) {
        if (engine == null || engine.buildingData == null)
            return null;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.number == i)
                return floor;
        }
        return null;
    }

    /**
     * Reads line by line, so "\r\n" and "\r" endings become "\n" and a final line without an
     * ending gains one. Closing the reader also closes the given stream.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader readerStream = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder xml = new StringBuilder();
        String line = null;
        while ((line = readerStream.readLine()) != null) {
            xml.append(line).append("\n");
        }
        readerStream.close();
        return xml.toString();
    }

    /**
     * Loads floors one at a time, from index i down to 0. Each floor's loadAsync reports back
     * through a Handler whose message starts the next lower index, and the callback succeeds after
     * floor 0 finishes. A Handler built without a looper argument needs a Looper on the calling
     * thread. An exception from loadAsync, including the index -1 that an empty floor list gives,
     * reports "load floor failed".
     */
    private void loadFloorRecursive(int i, final OnFinishCallback callback) {
        try {
            engine.buildingData.floors.get(i).loadAsync(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (i == 0) {
                        callback.onSuccess("");
                        return;
                    }
                    loadFloorRecursive(i - 1, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed("load floor failed");
        }
    }

    /**
     * The resource stream is handed to loadMapStream, whose worker thread closes it through the
     * wrapping ZipInputStream.
     */
    private void loadRawMap(int rawResId, String mapVersion, OnFinishCallback callback) {
        InputStream input = appContext.getResources().openRawResource(rawResId);
        loadMapStream(input, mapVersion, callback);

    }

    /**
     * Extracts and parses a raw resource archive into files/SAILSMap on the calling thread.
     * mapReady becomes true only if both steps succeed; on failure the exception is printed and
     * the method returns without any signal.
     */
    private void unzipRawMap(int rawResId, boolean force) {
        mapReady = false;
        ZipInputStream file = new ZipInputStream(appContext.getResources().openRawResource(rawResId));
        File dir = new File(appContext.getFilesDir(), "SAILSMap");
        try {
            new ZipExtractor().extractZip(file, dir, force);
            loadBuildingFromFile(dir);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            BuildingClient.closeQuietly(file);
        }
        mapReady = true;
    }

    /**
     * Parses the already extracted files/SAILSMap again on a new thread without touching the
     * archive; the callback runs on that thread.
     */
    private void reloadMapAsync(final OnFinishCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File mapDir = new File(appContext.getFilesDir(), "SAILSMap");
                    loadBuildingFromFile(mapDir);
                    callback.onSuccess("");
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * A missing file is reported through onFailed at once; otherwise loadMapStream owns the stream
     * and closes it.
     */
    private void loadMapFile(File file, String mapVersion, OnFinishCallback callback) {
        try {
            FileInputStream stream = new FileInputStream(file);
            loadMapStream(stream, mapVersion, callback);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
    }

    /**
     * Extracts only when the version stored under "map_ver" differs from mapVersion, and then
     * always parses files/SAILSMap. The new version is stored only after the parse succeeds, so a
     * failed load extracts again next time. Example: a stored "1.2" with mapVersion "1.2" skips
     * extraction and just parses the existing directory, while a stored "1.1" extracts first. Both
     * callbacks run on the worker thread.
     */
    private void loadMapStream(final InputStream mapIn, final String mapVersion, final OnFinishCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = appContext.getSharedPreferences("sails", 0);
                boolean needToUnzip;
                if (sp.getString("map_ver", "").equals(mapVersion))
                    needToUnzip = false;
                else
                    needToUnzip = true;
                mapReady = false;
                ZipInputStream file = new ZipInputStream(mapIn);
                try {

                    File dir = new File(appContext.getFilesDir(), "SAILSMap");
                    if (needToUnzip) {
                        new ZipExtractor().extractZip(file, dir, true);
                    }
                    loadBuildingFromFile(dir);
                    sp.edit().putString("map_ver", mapVersion).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                    return;
                } finally {
                    BuildingClient.closeQuietly(file);
                }
                mapReady = true;
                callback.onSuccess("");
            }
        }).start();
    }

    /**
     * Parses files/SAILSMap/<buildingName> on a new thread. The callback may be null here. A
     * missing directory reports "no internet and no cache file!" without any parsing.
     */
    private void loadCachedBuilding(final String buildingName, final OnFinishCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(appContext.getFilesDir(), "SAILSMap/" + buildingName);
                    if (!file.exists()) {
                        if (callback != null)
                            callback.onFailed("no internet and no cache file!");
                        return;
                    }
                    loadBuildingFromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailed(e.toString());
                    return;
                }
                if (callback != null)
                    callback.onSuccess("cache file loaded");
            }
        }).start();
    }

    /**
     * After cloudLoader.downloadFile succeeds, the archive is read from map.zip in the app files
     * directory and loaded with mapVersion. Both outcomes are passed unchanged to the caller's
     * callback.
     */
    private void downloadBuildingMap(String url, final String mapVersion, final OnFinishCallback callback) {
        cloudLoader.downloadFile(url, new OnFinishCallback() {
            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onSuccess(String message) {
                File file = new File(appContext.getFilesDir(), "/map.zip");
                loadMapFile(file, mapVersion, new OnFinishCallback() {
                    @Override
                    public void onFailed(String message) {
                        callback.onFailed(message);
                    }

                    @Override
                    public void onSuccess(String message) {
                        callback.onSuccess(message);
                    }
                });
            }
        });
    }

    /**
     * Clears the map view's base map before a cloud building loads.
     */
    private void clearMapView() {
        if (mapView != null)
            mapView.clearBaseMap();
    }

    /**
     * Compares versions as floats to decide between extracting the raw archive and parsing the
     * existing files again. Example: nothing stored means extract; a stored "1.3" with mapVersion
     * "1.2" or "1.3" only parses again; a stored "1.3" with "1.4" extracts. A version string that
     * is not a number makes Float.parseFloat throw NumberFormatException.
     */
    private void loadMapIfNewer(int rawId, String mapVersion, OnFinishCallback callback) {
        String oldVersion = appContext.getSharedPreferences("sails", 0).getString("map_ver", "");
        if (oldVersion.length() == 0)
            loadRawMap(rawId, mapVersion, callback);
        else if (Float.parseFloat(mapVersion) <= Float.parseFloat(oldVersion))
            reloadMapAsync(callback);
        else
            loadRawMap(rawId, mapVersion, callback);
    }

    /**
     * False when no context has been set yet or when there is no active network. A network that is
     * still connecting counts as available.
     */
    private boolean isNetworkAvailable() {
        if (appContext == null)
            return false;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * 取得是否正在使用GPS定位
     */
    public boolean isUseGPS() {
        return useGps;
    }

    /**
     * 取消雲端建築物載入
     */
    public void cancelLoadingBuilding() {
        // Sets the client's cancelled flag. Only the OnLoadStatusCallback overload of
        // loadCloudBuilding clears it again.
        cloudLoader.cancelled = true;
    }

    /**
     * True only when every bit of mode is set in engine.modeFlags. Example: with flags 2080
     * (BLE_GFP_IMU | WITH_GPS), checkMode(2080) and checkMode(WITH_GPS) are true but
     * checkMode(BLE_GFP) is false. checkMode(NONE) is always true because x & 0 == 0.
     */
    public boolean checkMode(int mode) {
        return (engine.modeFlags & mode) == mode;
    }

    /**
     * 取得目前的地圖，格式為SAILSMapFormat.Vector或SAILSMapFormat.JPG
     *
     * @param floorName 樓層名稱
     * @return 可取回指定樓層的地圖格式
     */
    public SAILSMapView.SAILSMapFormat getMapFormat(String floorName) {
        // Returns VOID when no building is loaded or no floor has this name. A floor with a vector
        // map file reports Vector even if it also has an image.
        if (engine == null || engine.buildingData == null)
            return SAILSMapView.SAILSMapFormat.VOID;
        Floor targetFloor = null;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.name.equals(floorName)) {
                targetFloor = floor;
                break;
            }
        }
        if (targetFloor == null)
            return SAILSMapView.SAILSMapFormat.VOID;
        if (targetFloor.mapFile != null)
            return SAILSMapView.SAILSMapFormat.Vector;
        else if (targetFloor.imageFile != null)
            return SAILSMapView.SAILSMapFormat.JPG;
        else
            return SAILSMapView.SAILSMapFormat.VOID;
    }

    /**
     * 取得目前的距離比例
     */
    public double getMapScale() {
        // Holds the value from the last setSpeedFactor or setSimulationFloor call, since both
        // write engine.distanceScale.
        return engine.distanceScale;
    }

    /**
     * Compares the two versions as floats, so "2.1" is newer than a stored "2.0", and "1.10" is
     * read as 1.1.
     */
    private boolean isNewerVersion(String remoteVersion) {
        SharedPreferences sp = appContext.getSharedPreferences("sails",
                0);
        String mapVer = sp.getString("map_ver", "");
        return Float.parseFloat(remoteVersion) > Float.parseFloat(mapVer);
    }

    /**
     * 算兩點間的距離，皆為經緯度
     */
    public double getMapDistanceByLngLat(double lon1, double lat1, double lon2,
                                         double lat2) {
        // Passes the call to the engine's corrected distance, which takes longitude before
        // latitude for both points.
        return engine.correctedDistance(lon1, lat1, lon2, lat2);
    }

    /**
     * 設定距離比例的倍率
     *
     * @param factor 預設1.0
     */
    public void setSpeedFactor(double factor) {
        // Applies the factor to every loaded floor and to engine.distanceScale. Floors parsed
        // later start without it until this runs again, which loadBuildingFromFile does under
        // WITH_GPS.
        speedFactor = factor;
        if (engine.buildingData != null)
            for (Floor floor : engine.buildingData.floors)
                floor.speedFactor = speedFactor;
        engine.distanceScale = speedFactor;
    }

    /**
     * 設定走路步長倍率
     */
    @Deprecated
    public void setStepLengthFactor(double factor) {
        // Writes the trace engine's step length multiplier directly.
        engine.traceEngine.stepLengthFactor = factor;
    }

    /**
     * 設定定位模式，可用 | 組合多個模式
     */
    public void setMode(int mode) {
        // WITH_GPS resets the speed factor to 1.0 and widens the trace smoothing window to 2000
        // ms. Any other mode narrows the window to 200 ms and stops, detaches and drops the GPS
        // source, so a later return to WITH_GPS creates a new GPSLocation. The engine receives the
        // new flags last.
        if ((mode & SAILS.WITH_GPS) == SAILS.WITH_GPS) {
            setSpeedFactor(1.0);
            engine.complementaryEngine.trace.smoothingWindowMs = 2000;

        } else {
            engine.complementaryEngine.trace.smoothingWindowMs = 200;
            if (gpsLocation != null)
                gpsLocation.stopGpsUpdates();
            gpsLocation = null;
            engine.gpsLocation = null;
            useGps = false;
            engine.useStoredFloor = false;
        }
        engine.setMode(mode);
    }

    /***
     * 傳回當前定位方式
     */
    public int getMode() {
        // Returns the raw bit set; use checkMode to test a single mode.
        return engine.modeFlags;
    }

    /**
     * Sets engine.locationEnabled. While it is true, getLongitude and getLatitude return the
     * engine's estimate even when useGps is set.
     */
    public void forceDeadnocking(boolean enable) {
        engine.locationEnabled = enable;
    }

    /**
     * 取得建構時傳入的 context
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 解析地圖資料夾
     */
    void loadBuildingFromFile(File mapFolder) throws IOException,
            XmlPullParserException {
        // Parses in this order: building, beacon list and speed factor. It then rebuilds the
        // sorted fingerprint and beacon lists, selects the first floor, loads that floor's data
        // and classifies the regions. An exception from the engine loads reaches the caller and
        // leaves mapReady false.
        mapReady = false;
        engine.loadBuilding(mapFolder);
        engine.loadBeaconList(mapFolder);
        if (checkMode(WITH_GPS)) {
            setSpeedFactor(speedFactor);
        }

        // Rebuilt from scratch on each load into lists kept sorted for binarySearch. A new
        // fingerprint is inserted at its sort position; an equal one already there is
        // replaced when the new sortKey is larger.
        engine.buildingData.regions.clear();
        engine.buildingData.beacons.clear();
        for (Floor floor : engine.buildingData.floors) {
            for (Fingerprint fp : floor.nodes) {
                int i = Collections.binarySearch(engine.buildingData.regions, fp);
                // When binarySearch finds no match it returns -(insertion point) - 1, so i = -3
                // inserts at index 2 and the list stays sorted. A match leaves i at that position
                // for the replacement check that follows.
                if (i < 0)
                    engine.buildingData.regions.add(-i - 1, fp);
                if (i >= 0 && engine.buildingData.regions.get(i).sortKey < fp.sortKey) {
                    engine.buildingData.regions.remove(i);
                    engine.buildingData.regions.add(i, fp);
                }
            }

        }
        for (Floor floor : engine.buildingData.floors) {
            for (Beacon beacon : floor.beacons) {
                // Beacons are kept in StrengthComparator order. An equal one already there is
                // replaced by the stronger beacon.
                int i = Collections.binarySearch(engine.buildingData.beacons, beacon, new Beacon.StrengthComparator());
                if (i < 0)
                    engine.buildingData.beacons.add(-i - 1, beacon);
                // Uses the same insertion arithmetic as the fingerprint loop, with the order set
                // by StrengthComparator.
                if (i >= 0 && engine.buildingData.beacons.get(i).rssi < beacon.rssi) {
                    engine.buildingData.beacons.remove(i);
                    engine.buildingData.beacons.add(i, beacon);
                }
            }

        }
        // The first parsed floor becomes the current floor. With no floors the previous current
        // floor is kept, and loadCurrentFloorData still runs.
        if (!engine.buildingData.floors.isEmpty())
            engine.buildingData.currentFloor = engine.buildingData.floors.get(0);
        engine.loadCurrentFloorData();
        // Runs after the engine loads above, because it reads the regions of every parsed floor.
        classifyRegions();
        mapReady = true;
    }

    /**
     * 取得指定樓層名稱的地圖資料
     */
    File getMapFile(String floorName) {
        // Matches on the floor name and returns the first match's vector map file. It returns null
        // when no building is loaded, no floor matches or the floor has no vector file; a null
        // floorName matches nothing.
        Floor targetFloor = null;
        if (engine == null || engine.buildingData == null)
            return null;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.name.equals(floorName)) {
                targetFloor = floor;
                break;
            }
        }
        return targetFloor == null ? null : targetFloor.mapFile;
    }

    /**
     * 取得指定樓層名稱的JPG地圖
     */
    File getImageFile(String floorName) {
        // Same lookup as getMapFile, but returns the JPG image file.
        Floor targetFloor = null;
        if (engine == null || engine.buildingData == null)
            return null;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.name.equals(floorName)) {
                targetFloor = floor;
                break;
            }
        }
        return targetFloor == null ? null : targetFloor.imageFile;
    }

    /**
     * 取得當前所在建築物名稱
     *
     * @return 建築物名稱
     */
    public String getBuildingName() {
        // Null until a building has been loaded.
        return engine.buildingData != null ? engine.buildingData.name : null;
    }

    /**
     * 取得是否在此建築物
     */
    public boolean isInThisBuilding() {
        // Simulation always counts as inside. Any Wi-Fi mode bit makes the floor result decide,
        // and the BLE fingerprint result is then not checked even if BLE bits are also set.
        // Otherwise a BLE bit together with a fingerprint result decides. With no result, or with
        // no positioning bit set, the answer is false.
        if (checkMode(SIMULATION))
            return true;
        if (engine.hasMode(WIFI_BEACON) || engine.hasMode(WIFI_IMU)
                || engine.hasMode(WIFI_GFP_IMU) || engine.hasMode(WIFI_GFP)) {
            if (engine.getFloorResult() != null)
                return engine.getFloorResult().valid;
        } else if ((engine.hasMode(BLE_ADVERTISING) || engine.hasMode(BLE_GFP_IMU) || engine.hasMode(BLE_GFP)
                || engine.hasMode(BLE_IMU) || engine.hasMode(BLE_BEACON))
                && engine.getFingerprintResult() != null) {
            return engine.getFingerprintResult().valid;
        }
        return false;
    }

    /**
     * 依標籤尋找所有樓層的區域
     */
    public List<LocationRegion> findRegionByLabel(String label) {
        // Collects the matches from every floor, in floor order, into a new list; a building must
        // be loaded.
        List<LocationRegion> list = new ArrayList<>();
        for (Floor f : engine.buildingData.floors) {
            list.addAll(f.findRegionsByLabel(label));
        }
        return list;
    }

    public List<LocationRegion> getLocationRegionList(String floor) {
        // Returns the floor's own list object rather than a copy, or null when no floor has this
        // name.
        Floor ff = findFloorById(floor);
        return ff == null ? null : ff.regions;
    }

    public List<String> getLocationRegionTypeList(String floor) {
        Floor ff = findFloorById(floor);
        return ff == null ? null : ff.regionTypes;
    }

    /**
     * Returns null when type is null, the floor is unknown, or type is none of "store",
     * "facility", "building", "gateway" and "transfer". A null subtype returns the floor's own
     * list for that type. Any other subtype returns a new list holding only the regions whose
     * subtype equals it; regions with a null subtype never match. Example: type "store" with
     * subtype "cafe" gives a new list of the floor's stores whose subtype is "cafe".
     */
    public List<LocationRegion> getFilteredLocationRegionList(String floor, String type, String subtype) {
        Floor ff = findFloorById(floor);
        List<LocationRegion> list = null, filter = new ArrayList<>();
        if (type == null)
            return list;
        if (ff == null)
            return list;
        if (type.equals("store")) {
            if (subtype == null)
                list = ff.stores;
            else {
                for (LocationRegion store : ff.stores)
                    if (store.subtype != null && store.subtype.equals(subtype)) {
                        filter.add(store);
                    }
                list = filter;
            }
        } else if (type.equals("facility")) {
            if (subtype == null)
                list = ff.facilities;
            else {
                for (LocationRegion store : ff.facilities)
                    if (store.subtype != null && store.subtype.equals(subtype)) {
                        filter.add(store);
                    }
                list = filter;
            }
        } else if (type.equals("building")) {
            if (subtype == null)
                list = ff.buildingRegions;
            else {
                for (LocationRegion store : ff.buildingRegions)
                    if (store.subtype != null && store.subtype.equals(subtype)) {
                        filter.add(store);
                    }
                list = filter;
            }
        } else if (type.equals("gateway")) {
            if (subtype == null)
                list = ff.gateways;
            else {
                for (LocationRegion store : ff.gateways)
                    if (store.subtype != null && store.subtype.equals(subtype)) {
                        filter.add(store);
                    }
                list = filter;
            }
        } else if (type.equals("transfer")) {
            if (subtype == null)
                list = ff.transfers;
            else {
                for (LocationRegion store : ff.transfers)
                    if (store.subtype != null && store.subtype.equals(subtype)) {
                        filter.add(store);
                    }
                list = filter;
            }
        }
        return list;
    }

    public List<HashMap<String, Object>> getFingerPrintLists() {
        // Makes one entry per fingerprint path, holding the coordinates of its first and last
        // samples and the floor name. A path with one sample gives equal start and end. The list
        // is empty when no building is loaded.
        List<HashMap<String, Object>> list = new ArrayList<>();
        if (engine.buildingData != null) {
            for (Floor floor : engine.buildingData.floors) {
                for (List<SamplePoint> path : floor.fingerprintPaths) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("start_lon", path.get(0).longitude);
                    map.put("start_lat", path.get(0).latitude);
                    map.put("end_lon", path.get(path.size() - 1).longitude);
                    map.put("end_lat", path.get(path.size() - 1).latitude);
                    map.put("floor", floor.name);
                    list.add(map);
                }
            }
        }
        return list;
    }

    public List<HashMap<String, Object>> getBLEBeaconList() {
        // Makes one map per beacon in btleBeacons, with the keys lon, lat, floor and mac; the list
        // is empty when no building is loaded.
        List<HashMap<String, Object>> list = new ArrayList<>();
        if (engine.buildingData != null) {
            for (Beacon beacon : engine.buildingData.btleBeacons) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("lon", beacon.longitude);
                map.put("lat", beacon.latitude);
                map.put("floor", beacon.getFloorName());
                map.put("mac", beacon.mac);
                list.add(map);
            }
        }
        return list;
    }

    public List<HashMap<String, Object>> getBeaconPatrollingList() {
        List<HashMap<String, Object>> list = new ArrayList<>();
        if (engine.bleController != null && engine.bleController.patrollingBeacons != null) {
            // Walks over a copy of patrollingBeacons, so changes to that list during the walk do
            // not affect this result. Battery is included only when beacon.isIbeacon() is true.
            List patrolled = new ArrayList<>(engine.bleController.patrollingBeacons);
            for (Beacon beacon : (List<Beacon>) patrolled) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("mac", beacon.mac);
                if (beacon.isIbeacon()) {
                    map.put("battery", ((Beacon.IBeaconData) beacon.ibeaconData).battery);
                }
                list.add(map);
            }
        }
        return list;
    }

    public List<LocationRegion> getCurrentInRegions() {
        List<LocationRegion> result = new ArrayList<LocationRegion>();
        // Empty when not in the building or when the engine has no active floor; otherwise the
        // active floor's regions that contain the current position.
        if (!isInThisBuilding() || engine.activeFloor == null) {
            return result;
        }
        return engine.activeFloor.regionsAt(getLongitude(), getLatitude());
    }

    /**
     * 取得目前位置所在的建築物區域
     */
    public LocationRegion getCurrentInBuildingName() {
        // Null unless there is a fix and the current position lies in a labelled boundary region.
        if (!isLocationFix())
            return null;
        LocationRegion result = getInBuildingName(getLongitude(), getLatitude());
        if (result == null)
            return null;
        return result;
    }

    /**
     * 傳回此經緯度所在、有標籤的建築物邊界區域
     */
    public LocationRegion getInBuildingName(double lon, double lat) {
        // Scans only the boundary regions, which classifyRegions puts in regionsD. It returns the
        // first one that contains the point and has a non-empty label, so list order decides when
        // several overlap.
        LocationRegion target = null;
        for (LocationRegion region : engine.regionsD) {
            if (region.isInRegion(lon, lat) && region.label != null && region.label.length() != 0) {
                target = region;
                break;
            }
        }

        return target;
    }

    /**
     * The type of PositionEngine's list of watched boxes (observers), which nothing fills.
     */
    static class BoundingBox2 {
    }

    /**
     * A point on a path. The constructor takes longitude first. floornumber stays -1 and the names
     * stay null until a router or caller fills them in.
     */
    public static class GeoNode {
        public int floornumber = -1;
        public String floorname = null;
        public String floorDesc = null;
        public LocationRegion BelongsRegion = null;
        public final double latitude, longitude;

        public GeoNode(double lng, double lat) {
            latitude = lat;
            longitude = lng;
        }
    }

    /**
     * Route result. success false always comes with distance 0 and no nodes, and pathNodes holds
     * the route. prefixNodes, the part already walked, and offset, the distance from the user to
     * the path truncated to int, are filled only by route3DwithSavedRoutedPath. sameFloorLength
     * stays 0 unless a route that starts at the current position sets it.
     */
    public static class RoutingInfo {
        List<GeoNode> pathNodes;
        List<GeoNode> prefixNodes;
        int sameFloorLength = 0;
        public int offset = 0;
        public final boolean success;
        final int distance;

        RoutingInfo(boolean success, int distance) {
            this.success = success;
            this.distance = distance;
        }

        public int getDistance() {
            return distance;
        }

        public List<GeoNode> getPathNodes() {
            return pathNodes;
        }
    }

    /**
     * 偵測當前是否位在指定區域內
     *
     * @param r 區域資料
     */
    public boolean amIHere(LocationRegion r) {
        // Tests the current position against the region; under WITH_GPS that position may be the
        // GPS fix.
        return r.isInRegion(getLongitude(), getLatitude());
    }

    /**
     * 偵測指定經緯度是否位在該樓層的停車場區內
     */
    public LocationRegion isInParkingArea(double lon, double lat, String floor) {
        // Returns the first parking region (regionsE, filled by classifyRegions) that contains the
        // point and lies on the floor with this name, or null when there is none.
        if (engine.regionsE.size() == 0)
            return null;
        for (LocationRegion region : engine.regionsE) {
            if (region.isInRegion(lon, lat) && region.floor.name.equals(floor)) {
                return region;
            }
        }

        return null;
    }

    /**
     * 清除樓層判斷資料
     */
    public void clearFloorDetermineData() {
        // Clears BeaconLocator's floor history for this instance; both loadCloudBuilding overloads
        // call this before loading.
        BeaconLocator.resetFloorHistory(this);
    }

    /**
     * 取得目前所在樓層
     *
     * @return 正處於此建築時樓層json中的名稱；不在此建築時為空字串
     */
    public String getFloor() {
        // Never returns null, and "" means no floor. Simulation reports
        // BeaconLocator.defaultFloor, but if that is null the mode bits are checked as usual, with
        // Wi-Fi bits taking precedence over BLE bits. In BLE modes, while useGps is set and the
        // fix is available, it reports engine.defaultFloor, which is the GPS floor layer.
        // Otherwise it reports the floor of a valid fingerprint result.
        if (checkMode(SIMULATION) && BeaconLocator.defaultFloor != null)
            return BeaconLocator.defaultFloor.name;
        else if (engine.hasMode(WIFI_BEACON) || engine.hasMode(WIFI_IMU)
                || engine.hasMode(WIFI_GFP_IMU) || engine.hasMode(WIFI_GFP)) {
            if (engine.getFloorResult() != null && engine.getFloorResult().valid && engine.getFloorResult().floor != null)
                return engine.getFloorResult().floor.name;
            else
                return "";
        } else if (engine.hasMode(BLE_ADVERTISING) || engine.hasMode(BLE_GFP_IMU) || engine.hasMode(BLE_GFP)
                || engine.hasMode(BLE_IMU) || engine.hasMode(BLE_BEACON)) {
            if (useGps && gpsLocation != null && gpsLocation.isAvaliable() && engine.defaultFloor != null)
                return engine.defaultFloor.name;
            else if (engine.getFingerprintResult() != null && engine.getFingerprintResult().valid && engine.getFingerprintResult().floor != null)
                return engine.getFingerprintResult().floor.name;
            else
                return "";
        }
        return "";
    }

    /**
     * 取得正在使用的樓層數值
     *
     * @return 正處於此建築時樓層json中的數值；不在此建築時Integer.MAX_VALUE
     */
    public int getFloorNumber() {
        // Follows the same choices as getFloor, with Integer.MAX_VALUE meaning no floor. Unlike
        // getFloor, simulation with no default floor returns MAX_VALUE at once instead of falling
        // through to the Wi-Fi and BLE checks.
        if (checkMode(SIMULATION)) {
            if (BeaconLocator.defaultFloor != null)
                return BeaconLocator.defaultFloor.number;
        } else if (engine.hasMode(WIFI_BEACON) || engine.hasMode(WIFI_IMU)
                || engine.hasMode(WIFI_GFP_IMU) || engine.hasMode(WIFI_GFP)) {
            if (engine.getFloorResult() != null && engine.getFloorResult().valid && engine.getFloorResult().floor != null)
                return engine.getFloorResult().floor.number;
        } else if (engine.hasMode(BLE_ADVERTISING) || engine.hasMode(BLE_GFP_IMU) || engine.hasMode(BLE_GFP)
                || engine.hasMode(BLE_IMU) || engine.hasMode(BLE_BEACON)) {
            if (useGps && gpsLocation != null && gpsLocation.isAvaliable() && engine.defaultFloor != null)
                return engine.defaultFloor.number;
            else if (engine.getFingerprintResult() != null && engine.getFingerprintResult().valid && engine.getFingerprintResult().floor != null)
                return engine.getFingerprintResult().floor.number;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 取得指定樓層的描述（如1F, B1F）
     *
     * @return 樓層json中的描述；找不到樓層時為null
     */
    public String getFloorDescription(String sails_floor) {
        // In simulation with a default floor the argument is ignored, and the description of the
        // simulated floor is returned.
        if (checkMode(SIMULATION) && BeaconLocator.defaultFloor != null)
            return BeaconLocator.defaultFloor.description;
        else {
            Floor floor = findFloorById(sails_floor);
            return floor == null ? null : floor.description;
        }
    }

    /**
     * 取得指定樓層的完整名稱（樓層標籤加描述）
     *
     * @return 找不到樓層時為null
     */
    public String getFloorEntireName(String sails_floor) {
        // Joins the label from IndoorMap.floorLabel(number), a space and the description. In
        // simulation the simulated floor is used, whatever name is passed.
        if (checkMode(SIMULATION) && BeaconLocator.defaultFloor != null)
            return (IndoorMap.floorLabel(BeaconLocator.defaultFloor.number) + " " + BeaconLocator.defaultFloor.description);
        else {
            Floor floor = findFloorById(sails_floor);
            return floor == null ? null : (IndoorMap.floorLabel(floor.number) + " " + floor.description);
        }
    }

    /**
     * 按照建築設定傳回所有樓層名稱（不含 -20）
     *
     * @return 樓層json中的名稱陣列
     */
    public List<String> getFloorNameList() {
        // Skips the floor named "-20". The number, description and full-name list getters skip the
        // same floor and use the same order and reversal, so a given index refers to the same
        // floor in all four lists. Returns null when no building is loaded.
        if (engine == null || engine.buildingData == null)
            return null;
        List<String> temp = new ArrayList<String>();
        for (Floor floor : engine.buildingData.floors) {
            if (!floor.name.equals("-20"))
                temp.add(floor.name);
        }
        if (reverseFloors)
            Collections.reverse(temp);
        return temp;
    }

    public String getServiceTermsCHT() {
        // Builds a fixed multi-line text from escaped string literals, each paragraph ending in
        // "\n"; the text depends on no state.
        String info = "\u300ciMap\u300d\u670d\u52d9\u689d\u6b3e\n" +
                "\u4e0a\u6b21\u4fee\u6539\u65e5\u671f\uff1a2014 \u5e74 1 \u6708 25 \u65e5\n" +
                "\u60a8\u82e5\u4e0b\u8f09\u3001\u5b89\u88dd\u6216\u4f7f\u7528 \u300ciMap\u300d\u7cfb\u5217\u8edf\u9ad4\u3001\u5b58\u53d6\u6216\u4f7f\u7528 \u300ciMap\u300d\u670d\u52d9(\u4ee5\u4e0b\u7d71\u7a31\u300c\u7522\u54c1\u300d\u548c\u300c \u670d\u52d9\u300d)\uff0c\u6216\u662f\u5b58\u53d6\u6216\u4f7f\u7528\u300c\u7522\u54c1\u300d\u6240\u63d0\u4f9b\u7684\u4efb\u4f55\u5167\u5bb9\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u672c\u670d\u52d9\u689d\u6b3e(\u4ee5\u4e0b\u7c21\u7a31\u300c \u689d\u6b3e\u300d)\u7d04\u675f\uff1a\u8acb\u5148\u8a73\u95b1\u672c\u6587\u4ef6\uff0c\u518d\u7e7c\u7e8c\u4e0b\u4e00\u6b65\uff1b\u6b64\u6587\u4ef6\u69cb\u6210\u60a8\u8207 MapWorks \u4e4b\u9593\u7684\u7d04\u675f\u5354\u8b70\u3002\n" +
                "\u60a8\u82e5\u4e0b\u8f09\u3001\u5b58\u53d6\u6216\u4f7f\u7528\u300c\u7522\u54c1\u300d\uff0c\u5373\u8868\u793a\u60a8\u4ea6\u540c\u610f\u672c\u689d\u6b3e\u3002\n" +
                "1. \u300c\u7522\u54c1\u300d\u7684\u4f7f\u7528\u3002MapWorks \u6388\u4e88\u60a8\u975e\u5c08\u5c6c\u4e14\u4e0d\u5f97\u8f49\u8b93\u7684\u6388\u6b0a\uff0c\u8b93\u60a8\u5b58\u53d6 \u300ciMap\u300d\u8edf\u9ad4\u8207\u670d\u52d9\uff0c\u4e26\u53ef\u4f9d\u64da\u300c\u689d\u6b3e\u300d\u898f\u5b9a\u5b58\u53d6\u300c\u7522\u54c1\u300d\u7684\u300c\u5167\u5bb9\u300d(\u5b9a\u7fa9\u5982\u4e0b)\u3002\n" +
                "2. \u4f7f\u7528\u9650\u5236\u3002\u9664\u975e\u60a8\u4e8b\u5148\u7372\u5f97 MapWorks \u7684\u66f8\u9762\u6388\u6b0a (\u5728\u9069\u7528\u60c5\u6cc1\u4e0b\uff0c\u53ef\u6539\u7531\u7279\u5b9a\u300c\u5167\u5bb9\u300d\u63d0\u4f9b\u8005\u6388\u6b0a)\uff0c\u5426\u5247\u4e0d\u5f97\u5f9e\u4e8b\u4e0b\u5217\u884c\u70ba\uff1a(a) \u8907\u88fd\u3001\u7ffb\u8b6f\u3001\u4fee\u6539\u300c\u5167\u5bb9\u300d\u6216\u5176\u4efb\u4f55\u90e8\u5206\uff0c\u6216\u88fd\u4f5c\u76f8\u95dc\u884d\u751f\u4f5c\u54c1\uff1b(b) \u91cd\u65b0\u6563\u4f48\u3001\u8f49\u6388\u6b0a\u3001\u51fa\u79df\u3001\u767c\u4f48\u3001\u92b7\u552e\u3001\u8f49\u8b93\u3001\u4ee5\u5408\u7d04\u51fa\u79df\u3001\u63a8\u92b7\u3001\u8f49\u79fb\uff0c\u6216\u4ee5\u5176\u4ed6\u4efb\u4f55\u65b9\u5f0f\u63d0\u4f9b\u7b2c\u4e09\u65b9\u4f7f\u7528\u300c\u7522\u54c1\u300d\u6216\u300c\u5167\u5bb9\u300d\uff1b(c) \u5c0d\u300c\u670d\u52d9\u300d\u6216\u5176\u4efb\u4f55\u90e8\u5206\u9032\u884c\u9006\u5411\u5de5\u7a0b\u3001\u53cd\u8b6f\u6216\u5617\u8a66\u64f7\u53d6\u539f\u59cb\u7a0b\u5f0f\u78bc (\u9664\u975e\u7d93\u9069\u7528\u6cd5\u5f8b\u7684\u660e\u78ba\u8a31\u53ef\u6216\u8981\u6c42)\uff1b(d) \u4f7f\u7528\u300c\u7522\u54c1\u300d\u6642\uff0c\u8b93\u60a8\u6216\u4efb\u4f55\u4eba\u5f97\u4ee5\u5927\u91cf\u4e0b\u8f09\u6216\u5927\u91cf\u63d0\u4f9b\u4efb\u4f55\u300c\u5167\u5bb9\u300d\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u65bc\u6578\u5b57\u7d93\u7def\u5ea6\u5ea7\u6a19\u3001\u5716\u50cf\u53ca\u53ef\u986f\u793a\u7684\u5730\u5716\u8cc7\u6599\uff1b(e) \u522a\u9664\u3001\u96b1\u85cf\u6216\u4ee5\u4efb\u4f55\u65b9\u5f0f\u4fee\u6539\u4efb\u4f55\u51fa\u73fe\u5728\u300c\u7522\u54c1\u300d\u6216\u300c\u5167\u5bb9\u300d\u4e2d\u7684\u8b66\u544a\u6216\u9023\u7d50\uff1b\u6216 (f) \u5c07\u300c\u670d\u52d9\u300d\u6216\u300c\u5167\u5bb9\u300d\u914d\u642d\u4efb\u4f55\u4e0b\u5217\u88dd\u7f6e\u5c08\u7528\u6216\u76f8\u95dc\u7684\u7522\u54c1\u3001\u7cfb\u7d71\u6216\u61c9\u7528\u7a0b\u5f0f\u4f7f\u7528\uff1a(i) \u5373\u6642\u5c0e\u822a\u6216\u8def\u7dda\u5c0e\u5f15\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u65bc\u8207\u4f7f\u7528\u8005\u611f\u61c9\u88dd\u7f6e\u9032\u884c\u540c\u6b65\u5b9a\u4f4d\u7684\u8def\u53e3\u5c0e\u822a\u63d0\u793a\uff1b\u6216 (g) \u4f7f\u7528\u300c\u7522\u54c1\u300d\u5efa\u7acb\u5730\u65b9\u8cc7\u8a0a\u6216\u5176\u4ed6\u672c\u5730\u5546\u5bb6\u8cc7\u8a0a\u7684\u8cc7\u6599\u5eab\u3002\n" +
                "3. \u9069\u7576\u884c\u70ba\uff1b\u9075\u5b88\u6cd5\u5f8b\u8207 MapWorks \u653f\u7b56\u3002\u60a8\u540c\u610f\u5c0d\u300c\u7522\u54c1\u300d\u4f7f\u7528\u671f\u9593\u7684\u500b\u4eba\u884c\u70ba\u548c\u5167\u5bb9\u8ca0\u8cac\uff0c\u4e26\u627f\u64d4\u6240\u6709\u76f8\u95dc\u5f8c\u679c\u3002\u60a8\u540c\u610f\u53ea\u5c07\u300c\u7522\u54c1\u300d\u7528\u65bc\u5408\u6cd5\u53ca\u6b63\u7576\u76ee\u7684\uff0c\u4e26\u9075\u5b88\u300c\u689d\u6b3e\u300d\u53ca\u4efb\u4f55 MapWorks \u63d0\u4f9b\u7684\u9069\u7528\u653f\u7b56\u6216\u6307\u5357\u3002\u8209\u4f8b\u4f86\u8aaa\uff0c\u60a8\u540c\u610f\u4e0d\u6703\u5728\u300c\u670d\u52d9\u300d\u4f7f\u7528\u671f\u9593\u5f9e\u4e8b\u4e0b\u5217\u884c\u70ba (\u4e0b\u5217\u7bc4\u4f8b\u4e26\u672a\u6db5\u84cb\u6240\u6709\u9055\u53cd\u898f\u5b9a\u7684\u4f7f\u7528\u65b9\u5f0f)\uff1a(a) \u8ab9\u8b17\u3001\u6feb\u7528\u3001\u9a37\u64fe\u3001\u8ddf\u8e64\u3001\u5a01\u8105\u6216\u4ee5\u5176\u4ed6\u65b9\u5f0f\u9055\u53cd\u4ed6\u4eba\u6cd5\u5f8b\u6b0a\u5229 (\u4f8b\u5982\u96b1\u79c1\u6b0a\u548c\u516c\u958b\u6b0a)\uff1b(b) \u4e0a\u50b3\u3001\u5f35\u8cbc\u3001\u4ee5\u96fb\u5b50\u90f5\u4ef6\u5bc4\u9001\u3001\u6563\u4f48\uff0c\u6216\u4ee5\u4efb\u4f55\u5176\u4ed6\u65b9\u5f0f\u63d0\u4f9b\u4efb\u4f55\u4e0d\u7576\u3001\u8ab9\u8b17\u3001\u7325\u893b\u6216\u975e\u6cd5\u5167\u5bb9\uff1b(c) \u4e0a\u50b3\u3001\u5f35\u8cbc\u3001\u6563\u4f48\u6216\u4ee5\u4efb\u4f55\u5176\u4ed6\u65b9\u5f0f\u63d0\u4f9b\u4fb5\u5bb3\u4efb\u4f55\u4e00\u65b9\u4e4b\u5c08\u5229\u6b0a\u3001\u5546\u6a19\u3001\u7248\u6b0a\u3001\u5546\u696d\u6a5f\u5bc6\u6216\u5176\u4ed6\u5c08\u5c6c\u6b0a\u5229\u7684\u5167\u5bb9 (\u9664\u975e\u8cb4\u7528\u6236\u70ba\u6b64\u6b0a\u5229\u4e4b\u64c1\u6709\u8005\u3001\u5df2\u5411\u76f8\u95dc\u64c1\u6709\u8005\u53d6\u5f97\u8a31\u53ef\uff0c\u6216\u6709\u5176\u4ed6\u6cd5\u5f8b\u4f9d\u64da\u53ef\u4f7f\u7528\u6b64\u985e\u5167\u5bb9)\uff1b(d) \u4e0a\u50b3\u3001\u5f35\u8cbc\u3001\u4ee5\u96fb\u5b50\u90f5\u4ef6\u5bc4\u9001\u3001\u6563\u4f48\u6216\u4ee5\u4efb\u4f55\u5176\u4ed6\u65b9\u5f0f\u5ba3\u50b3\u5c64\u58d3\u5f0f\u884c\u92b7\u3001\u63d0\u4f9b\u9023\u9396\u4fe1\u6216\u7834\u58de\u6027\u7684\u5546\u696d\u8a0a\u606f\u6216\u5ee3\u544a\uff1b(e) \u4e0a\u50b3\u3001\u5f35\u8cbc\u3001\u4ee5\u96fb\u5b50\u90f5\u4ef6\u5bc4\u9001\u3001\u6563\u4f48\u6216\u4ee5\u4efb\u4f55\u5176\u4ed6\u65b9\u5f0f\u63d0\u4f9b\u4efb\u4f55\u9069\u7528\u6cd5\u5f8b\u3001\u300c\u689d\u6b3e\u300d\u6216\u4efb\u4f55\u9069\u7528\u4e4b\u300c\u7522\u54c1\u300d\u653f\u7b56\u6216\u6307\u5f15\u7981\u6b62\u7684\u5176\u4ed6\u5167\u5bb9\u3001\u8a0a\u606f\u6216\u901a\u8a0a\u3002(f) \u4e0b\u8f09\u8cb4\u7528\u6236\u77e5\u6089\u6216\u7406\u61c9\u77e5\u6089\u70ba\u4ed6\u4eba\u975e\u6cd5\u6563\u4f48\u4e4b\u6a94\u6848\uff1b(g) \u5047\u5192\u4ed6\u4eba\u6216\u5be6\u9ad4\uff0c\u6216\u662f\u7ac4\u6539\u6216\u522a\u9664\u300c\u5167\u5bb9\u300d\u3001\u8edf\u9ad4\u6216\u5176\u4ed6\u8cc7\u6599\u51fa\u8655\u6216\u4f86\u6e90\u7684\u4f5c\u8005\u8cc7\u8a0a\u3001\u5c08\u5c6c\u8a2d\u8a08\u6216\u6a19\u7c64\uff1b(h) \u9650\u5236\u6216\u963b\u6b62\u5176\u4ed6\u4f7f\u7528\u8005\u4f7f\u7528\u53ca\u4eab\u6709\u300c\u7522\u54c1\u300d\u6216 MapWorks \u670d\u52d9\uff1b(i) \u4f7f\u7528\u4efb\u4f55\u6f2b\u904a\u5668\u3001\u81ea\u52d5\u5c0b\u6aa2\u7a0b\u5f0f\u3001\u7db2\u7ad9\u641c\u5c0b/\u64f7\u53d6\u61c9\u7528\u7a0b\u5f0f\u6216\u5176\u4ed6\u88dd\u7f6e\uff0c\u5c0d MapWorks \u670d\u52d9\u6216\u300c\u5167\u5bb9\u300d\u4e4b\u4efb\u4f55\u90e8\u5206\u9032\u884c\u64f7\u53d6\u6216\u5efa\u7acb\u7d22\u5f15\uff0c\u6216\u8490\u96c6\u4f7f\u7528\u8005\u8cc7\u8a0a\u4e26\u7528\u65bc\u4efb\u4f55\u672a\u7d93\u6388\u6b0a\u7684\u7528\u9014\uff1b(j) \u5728\u63d0\u4ea4\u5167\u5bb9\u4e2d\u8aa4\u5c0e\u6216\u6697\u793a MapWorks \u8d0a\u52a9\u6216\u8a8d\u53ef\u8a72\u7b49\u5167\u5bb9\uff1b(k) \u4ee5\u81ea\u52d5\u65b9\u5f0f\u6216\u4ee5\u507d\u88dd\u6216\u8a50\u6b3a\u65b9\u6cd5\u5efa\u7acb\u4f7f\u7528\u8005\u5e33\u6236\uff1b(l) \u5ba3\u50b3\u975e\u6cd5\u6d3b\u52d5\uff0c\u6216\u63d0\u4f9b\u76f8\u95dc\u6307\u5f15\uff1b(m) \u9f13\u52f5\u91dd\u5c0d\u4efb\u4f55\u5718\u9ad4\u6216\u500b\u4eba\u7684\u4eba\u8eab\u50b7\u5bb3\uff1b\u6216 (n) \u6563\u4f48\u75c5\u6bd2\u3001\u7db2\u8def\u8815\u87f2\u3001\u7455\u75b5\u3001\u6728\u99ac\u7a0b\u5f0f\u6216\u4efb\u4f55\u5177\u7834\u58de\u529b\u7684\u9805\u76ee\u3002\n" +
                "4. \u300c\u7522\u54c1\u300d\u7684\u5167\u5bb9\u3002 \u300ciMap\u300d\u548c\u53ef\u8b93\u60a8\u5b58\u53d6\u53ca\u67e5\u770b\u5404\u7a2e\u5167\u5bb9\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u65bc\u651d\u5f71\u5716\u50cf\u3001\u5730\u5716\u3001\u5546\u5bb6\u8cc7\u8a0a\u3001\u8a55\u8ad6\u3001\u4ea4\u901a\uff0c\u4ee5\u53ca\u7531 MapWorks\u3001\u5176\u6388\u6b0a\u8005\u548c\u4f7f\u7528\u8005\u6240\u63d0\u4f9b\u7684\u5176\u4ed6\u76f8\u95dc\u8cc7\u8a0a (\u4ee5\u4e0b\u7d71\u7a31\u300c\u5167\u5bb9\u300d)\u3002\u6b64\u5916\uff0c\u60a8\u53ef\u4ee5\u9078\u64c7\u5b58\u53d6\u5176\u4ed6\u7b2c\u4e09\u65b9\u900f\u904e MapWorks \u670d\u52d9 (\u4f8b\u5982 MapWorks \u5c0f\u5de5\u5177) \u5728\u300c\u7522\u54c1\u300d\u4e2d\u6240\u63d0\u4f9b\u7684\u5167\u5bb9\u3002\u60a8\u77ad\u89e3\u4e26\u540c\u610f\u4ee5\u4e0b\u898f\u5b9a\uff1a(a) \u5730\u5716\u8cc7\u6599\u3001\u8def\u7dda\u548c\u76f8\u95dc\u300c\u5167\u5bb9\u300d\u53ea\u4f9b\u8a08\u5283\u4e4b\u7528\u3002\u5929\u5019\u72c0\u6cc1\u3001\u65bd\u5de5\u5340\u57df\u3001\u9053\u8def\u5c01\u9589\u6216\u5176\u4ed6\u4e8b\u4ef6\uff0c\u53ef\u80fd\u5c0e\u81f4\u9053\u8def\u72c0\u6cc1\u6216\u8def\u7dda\u8207\u5730\u5716\u67e5\u8a62\u7d50\u679c\u4e0d\u540c\uff0c\u4f7f\u7528\u6b64\u300c\u5167\u5bb9\u300d\u6642\u8acb\u81ea\u884c\u4f5c\u51fa\u5224\u65b7\u3002\n" +
                "6. \u64d4\u4fdd\u514d\u8cac\u8072\u660e\u8207\u8cac\u4efb\u9650\u5236\u3002(a) MapWorks \u53ca\u5176\u6388\u6b0a\u8005\u5c0d\u4efb\u4f55\u5167\u5bb9\u6216\u300c\u7522\u54c1\u300d\u4e4b\u6b63\u78ba\u6027\u6216\u5b8c\u6574\u6027\u4e26\u4e0d\u63d0\u4f9b\u8072\u660e\u6216\u64d4\u4fdd\u3002\u6211\u5011\u6703\u4ee5\u5546\u696d\u4e0a\u5408\u7406\u7684\u6280\u8853\u8207\u6ce8\u610f\u7a0b\u5ea6\u63d0\u4f9b\u300c\u670d\u52d9\u300d\uff0c\u5e0c\u671b\u60a8\u6703\u76e1\u60c5\u4f7f\u7528\uff0c\u4f46MapWorks \u6216\u5176\u4f9b\u61c9\u5546\u6216\u7d93\u92b7\u5546\u5747\u4e0d\u5c0d\u300c\u670d\u52d9\u300d\u505a\u51fa\u4efb\u4f55\u7279\u5b9a\u4fdd\u8b49\u3002\n" +
                "\u4f8b\u5982\uff0c\u6211\u5011\u4e0d\u6703\u5c31\u300c\u670d\u52d9\u300d\u4e2d\u7684\u5167\u5bb9\u3001\u300c\u670d\u52d9\u300d\u4e4b\u7279\u5b9a\u529f\u80fd\u53ca\u5176\u53ef\u9760\u6027\u3001\u53ef\u7528\u6027\u548c\u7b26\u5408\u60a8\u7684\u9700\u6c42\u7684\u80fd\u529b\uff0c\u505a\u51fa\u4efb\u4f55\u627f\u8afe\u3002\u6211\u5011\u50c5\u4ee5\u300c\u73fe\u72c0\u300d\u63d0\u4f9b\u300c\u670d\u52d9\u300d\u3002\u90e8\u5206\u53f8\u6cd5\u7ba1\u8f44\u5340\u6703\u898f\u5b9a\u61c9\u63d0\u4f9b\u7279\u5b9a\u64d4\u4fdd\uff0c\u4f8b\u5982\u5c0d\u9069\u92b7\u6027\u3001\u7279\u6b8a\u7528\u9014\u9069\u7528\u6027\u53ca\u672a\u4fb5\u6b0a\u4e4b\u9ed8\u793a\u64d4\u4fdd\u3002\u51e1\u6cd5\u5f8b\u51c6\u8a31\u6642\uff0c\u6211\u5011\u5747\u6392\u9664\u4e00\u5207\u64d4\u4fdd\u8cac\u4efb\u3002\n" +
                " (b) MapWorks\u8072\u660e\u4e0d\u63d0\u4f9b\u4efb\u4f55\u8207\u300c\u5167\u5bb9\u300d\u53ca\u300c\u7522\u54c1\u300d\u76f8\u95dc\u7684\u64d4\u4fdd\uff0c\u5c0d\u4f7f\u7528\u300c\u5167\u5bb9\u300d\u6216\u300c\u7522\u54c1\u300d\u5c0e\u81f4\u7684\u4efb\u4f55\u640d\u5bb3\u6216\u640d\u5931\uff0c\u6982\u4e0d\u627f\u64d4\u4efb\u4f55\u8cac\u4efb\u3002\n";
        return info;
    }

    /**
     * 按照建築設定傳回所有樓層數值（不含 -20）
     *
     * @return 樓層json中的數值陣列
     */
    public List<Integer> getFloorNumberList() {
        // Aligned index by index with getFloorNameList.
        if (engine == null || engine.buildingData == null)
            return null;
        List<Integer> temp = new ArrayList<Integer>();
        for (Floor floor : engine.buildingData.floors) {
            if (!floor.name.equals("-20"))
                temp.add(floor.number);
        }
        if (reverseFloors)
            Collections.reverse(temp);
        return temp;
    }

    /**
     * 按照建築設定傳回所有樓層描述
     * <br>如1F, B1F
     *
     * @return 樓層json中的描述陣列
     */
    public List<String> getFloorDescList() {
        // Aligned index by index with getFloorNameList; descriptions may repeat across floors.
        if (engine == null || engine.buildingData == null)
            return null;
        List<String> temp = new ArrayList<String>();
        for (Floor floor : engine.buildingData.floors) {
            if (!floor.name.equals("-20"))
                temp.add(floor.description);
        }
        if (reverseFloors)
            Collections.reverse(temp);
        return temp;
    }

    /**
     * 按照建築設定傳回所有樓層的完整名稱
     *
     * @return 樓層標籤加描述的陣列
     */
    public List<String> getFloorEntireNameList() {
        // Aligned index by index with getFloorNameList, and each entry is built the same way as in
        // getFloorEntireName.
        if (engine == null || engine.buildingData == null)
            return null;
        List<String> temp = new ArrayList<String>();
        for (Floor floor : engine.buildingData.floors) {
            if (!floor.name.equals("-20"))
                temp.add(IndoorMap.floorLabel(floor.number) + " " + floor.description);
        }
        if (reverseFloors)
            Collections.reverse(temp);
        return temp;
    }

    /**
     * 設定樓層列表是否反轉順序
     */
    public void setReverseFloorList(boolean enable) {
        reverseFloors = enable;
    }

    /**
     * Matches on the floor's name field and returns the first match, or null.
     */
    private Floor findFloorById(String floorName) {
        if (engine == null || engine.buildingData == null)
            return null;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.name.equals(floorName))
                return floor;
        }
        return null;
    }

    /**
     * 設定平滑移動的目標經緯度
     */
    void setSmoothTarget(double x, double y) {
        // A 0 in either coordinate also resets the smoothed position to 0, so
        // SmoothingHandler.smooth seeds it again from the next target instead of easing from the
        // old spot. Example: setSmoothTarget(0, 25) clears the smoothing, and after a later
        // setSmoothTarget(121, 25) the next tick seeds the smoothed value straight at (121, 25).
        targetLongitude = x;
        targetLatitude = y;
        if (x == 0 || y == 0) {
            smoothedLatitude = 0;
            smoothedLongitude = 0;
        }
    }

    /**
     * 取得目前的經度
     *
     * @see #getProcessLongitude()
     */
    public double getLongitude() {
        // Simulation returns the set value without touching GPS state. Otherwise updateGpsState
        // runs here, so reading the longitude is what drives the switch between GPS and indoor
        // positioning. The GPS fix is returned only while useGps is set and the engine is neither
        // calibrated nor forced by forceDeadnocking; otherwise the engine's current x is returned.
        if (checkMode(SIMULATION)) {
            return simulationLongitude;
        }
        this.updateGpsState();
        if (useGps && !engine.calibrated && !engine.locationEnabled)
            return gpsLocation.getLongitude();
        else
            return engine.getCurrentX();
    }

    /**
     * 取得目前的緯度
     *
     * @see #getProcessLatitude()
     */
    public double getLatitude() {
        // Chooses the same source as getLongitude but does not call updateGpsState, so it reflects
        // the state left by the last longitude read.
        if (checkMode(SIMULATION)) {
            return simulationLatitude;
        }
        if (useGps && !engine.calibrated && !engine.locationEnabled) {
            return gpsLocation.getLatitude();
        } else
            return engine.getCurrentY();
    }

    /**
     * 清除路徑快取
     */
    public void clearRouteCache() {
        // Clears the building's cached region node and path start; sortLocationRegionsByPathLength
        // calls this before it builds its paths.
        engine.buildingData.lastRegionNode = null;
        engine.buildingData.lastPathStart = null;
    }

    /**
     * 導航時使用的經度，未導航時即為getLongitude()
     */
    public double getProcessLongitude() {
        // Without a map view this is the raw longitude. While routing from MY_LOCATION with path
        // locking on, it returns SmoothingHandler's eased value, falling back to the raw longitude
        // until that value is seeded.
        if (mapView == null)
            return getLongitude();
        else if (mapView.getRoutingManager().locationCrossable && mapView.getRoutingManager().isRoutingEnable() && mapView.getRoutingManager().startRegion == PathRoutingManager.MY_LOCATION)
            return smoothedLongitude == 0 ? getLongitude() : smoothedLongitude;
        else {
            routeLongitudeSnapped = false;
            // Outside smoothed routing, the position snaps to the first remaining path node when
            // less than 3 units of the current floor's route remain. routeLongitudeSnapped records
            // that snap; engine.stableFix disables it.
            if (engine.stableFix)
                return getLongitude();
            else if (mapView.getRoutingManager().getCurrentFloorRemainingDistance() < 3 && mapView.getRoutingManager().getCurrentAllPathNodes() != null && mapView.getRoutingManager().getCurrentAllPathNodes().size() > 1) {
                routeLongitudeSnapped = true;
                return ((GeoNode) mapView.getRoutingManager().getCurrentAllPathNodes().get(0)).longitude;
            } else
                return getLongitude();
        }
    }

    /**
     * 導航時使用的緯度，未導航時即為getLatitude()
     */
    public double getProcessLatitude() {
        // Uses the same three cases and the same snap rule as getProcessLongitude, but leaves
        // routeLongitudeSnapped untouched.
        if (mapView == null)
            return getLatitude();
        else if (mapView.getRoutingManager().locationCrossable && mapView.getRoutingManager().isRoutingEnable() && mapView.getRoutingManager().startRegion == PathRoutingManager.MY_LOCATION)
            return smoothedLatitude == 0 ? getLatitude() : smoothedLatitude;
        else
            return engine.stableFix ? getLatitude() : mapView.getRoutingManager().getCurrentFloorRemainingDistance() < 3 && mapView.getRoutingManager().getCurrentAllPathNodes() != null && mapView.getRoutingManager().getCurrentAllPathNodes().size() > 1 ? ((GeoNode) mapView.getRoutingManager().getCurrentAllPathNodes().get(0)).latitude
                    : getLatitude();
    }

    /**
     * 取得同樓層下某Region得直線距離
     */
    public int getLinearDistance(LocationRegion end) {
        // Straight-line distance truncated to int. It is Integer.MAX_VALUE when not inside the
        // building, when there is no fix, or when the region is on another floor.
        if (isInThisBuilding() && isLocationFix() && end.getFloorName().equals(getFloor()))
            return (int) getMapDistanceByLngLat(getLongitude(), getLatitude(), end.centerLongitude, end.centerLatitude);
        else
            return Integer.MAX_VALUE;
    }

    /**
     * 取得2區域得直線距離
     */
    public int getLinearDistance(LocationRegion start, LocationRegion end) {
        // MAX_VALUE when the regions are on different floors; otherwise the distance between the
        // centres, truncated, so 7.9 becomes 7.
        if (!start.getFloorName().equals(end.getFloorName()))
            return Integer.MAX_VALUE;
        else
            return (int) getMapDistanceByLngLat(start.centerLongitude, start.centerLatitude, end.centerLongitude, end.centerLatitude);
    }

    /**
     * 取得目前位置到某Region的路線長度
     */
    public int getSingleRouteDistance(LocationRegion end) {
        // Uses route3DQuick with skip set to true. The result is MAX_VALUE when not inside the
        // building, when there is no fix, or when no route is found.
        if (isInThisBuilding() && isLocationFix()) {
            RoutingInfo result = route3DQuick(end, true);
            return result.success ? result.getDistance() : Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 取得某2Region間的路線長度
     */
    public int getSingleRouteDistance(LocationRegion start, LocationRegion end) {
        // Has no building or fix check: any two regions work, and the result is MAX_VALUE when
        // either is null or there is no route.
        RoutingInfo result = route3DQuick(start, end, true);
        return result.success ? result.getDistance() : Integer.MAX_VALUE;
    }

    /**
     * 取得同樓層兩區域間的路線
     */
    RoutingInfo routeBetween(LocationRegion start, LocationRegion end) {
        // Routes on one floor from start's centre to end and truncates the length to int.
        // routeFromCurrent rounds instead, so a length of 12.6 gives 12 here and 13 there.
        if (start == null || end == null || !start.getFloorName().equals(end.getFloorName()))
            return new RoutingInfo(false, 0);
        List<GeoNode> result = start.floor.routeFrom(start.getCenterLongitude(), start.getCenterLatitude(), end);
        if (result == null)
            return new RoutingInfo(false, 0);
        double distance = start.floor.pathLength(result);
        RoutingInfo path = new RoutingInfo(true, (int) distance);
        path.pathNodes = result;
        return path;
    }

    /**
     * 取得我到某Region得路線長度
     */
    RoutingInfo routeFromCurrent(LocationRegion end) {
        // Only routes when end lies on the engine's active floor, compared by reference. The
        // length is rounded through float.
        if (end.floor != engine.activeFloor)
            return new RoutingInfo(false, 0);
        List<GeoNode> result = engine.activeFloor.routeFrom(getLongitude(), getLatitude(), end);
        if (result == null)
            return new RoutingInfo(false, 0);
        double distance = engine.activeFloor.pathLength(result);
        RoutingInfo path = new RoutingInfo(true, (int) Math.round((float) distance));
        path.pathNodes = result;
        return path;
    }

    /**
     * 保留資料計算從當前位置到指定Region的路線資訊
     *
     * @param required 先前算出的路徑
     * @param end      指定終點
     * @return 路線資訊
     */
    public RoutingInfo route3DwithSavedRoutedPath(List<GeoNode> required,
                                                  LocationRegion end) {
        // Keeps the saved path only when the destination and PathRoutingManager.routeMode match
        // those of the previous call. Any change records the new pair and drops the path; a
        // dropped or empty path leads to a full route3D.
        List<GeoNode> savedPath = required;
        if (currentRegion != end || PathRoutingManager.routeMode != lastPathVersion) {
            lastPathVersion = PathRoutingManager.routeMode;
            currentRegion = end;
            savedPath = null;
        }
        double longitude = getLongitude();
        double latitude = getLatitude();
        if (savedPath == null || savedPath.size() == 0)
            return route3D(end);
        // Chooses the start floor the same way route3DQuick does: the simulated floor, the GPS
        // floor layer, or the engine's active floor.
        Floor startFloor;
        if (checkMode(SIMULATION)) {
            startFloor = BeaconLocator.defaultFloor;
        } else if (isUseGPS()) {
            startFloor = engine.defaultFloor;
        } else {
            startFloor = engine.activeFloor;
        }
        int nextIndex = 0;
        double minDistance;
        double nearestLatitude = latitude;
        double nearestLongitude = longitude;
        // For each segment that starts on the start floor, finds the point nearest the user and
        // keeps the best one found so far. nextIndex becomes the index after that segment's first
        // node, so the nodes before it count as already walked.
        if (savedPath.size() > 1) {
            minDistance = Double.MAX_VALUE;
            for (int i = 0; i < savedPath.size() - 1; i++) {
                GeoNode n1 = savedPath.get(i), n2 = savedPath.get(i + 1);
                if (startFloor.number != n1.floornumber)
                    continue;
                double lat1 = n1.latitude;
                double lat2 = n2.latitude;
                double lon1 = n1.longitude;
                double lon2 = n2.longitude;
                // 目前位置到此線段所在直線的垂足
                double dLon = lon2 - lon1, dLat = lat2 - lat1, lengthSquared = dLon * dLon + dLat * dLat;
                // t is the projection of the user onto the segment's line, 0 at n1 and 1 at n2; a
                // segment of zero length uses t = 0. Example: a segment from (0,0) to (2,0) with
                // the user at (1,1) gives t = 0.5 and a foot at (1,0).
                double t = lengthSquared == 0 ? 0 : ((longitude - lon1) * dLon + (latitude - lat1) * dLat) / lengthSquared;
                double footLatitude = lat1 + t * dLat;
                double footLongitude = lon1 + t * dLon;
                // A segment that changes floor is reduced to n1 for the endpoint distance, so the
                // candidate stays on the user's floor.
                if (n1.floornumber != n2.floornumber) {
                    lon2 = lon1;
                    lat2 = lat1;
                }
                double dist1 = PositionEngine.vincentyDistance(longitude, latitude, lon1, lat1);
                double distance = PositionEngine.vincentyDistance(longitude, latitude, lon2, lat2);
                double candidateLatitude;
                double candidateLongitude;
                // The nearer endpoint becomes the fallback candidate, and a tie keeps n1.
                if (dist1 > distance) {
                    candidateLatitude = lat2;
                    candidateLongitude = lon2;
                } else {
                    candidateLatitude = lat1;
                    candidateLongitude = lon1;
                    distance = dist1;
                }
                // 垂足落在線段範圍內時改用垂足
                if (!(footLongitude > lon1 && footLongitude > lon2) && !(footLongitude < lon1 && footLongitude < lon2)
                        && !(footLatitude < lat1 && footLatitude < lat2) && !(footLatitude > lat1 && footLatitude > lat2)) {
                    distance = PositionEngine.vincentyDistance(longitude, latitude, footLongitude, footLatitude);
                    candidateLatitude = footLatitude;
                    candidateLongitude = footLongitude;
                }
                // Strict less-than keeps the earliest segment when two are equally near.
                if (distance < minDistance) {
                    nextIndex = i + 1;
                    minDistance = distance;
                    nearestLatitude = candidateLatitude;
                    nearestLongitude = candidateLongitude;
                }
            }
        } else {
            // A path with one node keeps the user's own position, with nextIndex 0 and an offset
            // of zero.
            minDistance = 0.0;
        }
        // The updated path starts at the snapped point and continues from nextIndex. The prefix is
        // the walked nodes followed by that point. Example: a saved path A, B, C whose best
        // segment is B to C gives nextIndex 2, the path [snap, C] and the prefix [A, B, snap].
        List<GeoNode> updatedPath = new ArrayList<>();
        List<GeoNode> prefix = new ArrayList<>();

        GeoNode sn = new GeoNode(nearestLongitude, nearestLatitude);
        sn.floornumber = startFloor.number;
        sn.floorname = startFloor.name;
        sn.floorDesc = startFloor.description;
        updatedPath.add(sn);
        for (int j = nextIndex; j < savedPath.size(); j++)
            updatedPath.add(savedPath.get(j));
        for (int j = 0; j < nextIndex; j++)
            prefix.add(savedPath.get(j));
        prefix.add(sn);
        // The distance is measured from the snapped point, not from the user; offset is the gap
        // between the two, truncated.
        double d = engine.buildingData.pathLength(updatedPath);
        RoutingInfo result = new RoutingInfo(true, (int) d);
        result.pathNodes = updatedPath;
        result.prefixNodes = prefix;
        result.offset = (int) minDistance;
        // sameFloorLength is computed on a copy with the actual position added at the front, so it
        // includes the gap between the user and the path. The floor fields of that added node come
        // from getFloorNumber and getFloor.
        List<GeoNode> accurate = new ArrayList<>(updatedPath);
        sn = new GeoNode(getLongitude(), getLatitude());
        sn.floornumber = getFloorNumber();
        sn.floorDesc = getFloor();
        sn.floorname = getFloor();
        accurate.add(0, sn);
        result.sameFloorLength = (int) engine.buildingData.pathLengthSameFloor(accurate);
        return result;
    }

    /**
     * 取得目前位置到某Region的路線
     */
    public RoutingInfo route3D(LocationRegion end) {
        // Full route with skip set to false; getSingleRouteDistance makes the same call with skip
        // set to true.
        return route3DQuick(end, false);
    }

    /**
     * 取得兩Region間的路線
     */
    public RoutingInfo route3D(LocationRegion start, LocationRegion end) {
        return route3DQuick(start, end, false);
    }

    public RoutingInfo route3DQuick(LocationRegion start, LocationRegion end, boolean skip) {
        // Starts from start's centre on start's floor. sameFloorLength is not computed here and
        // stays 0.
        if (start == null || end == null)
            return new RoutingInfo(false, 0);
        List<GeoNode> result = engine.buildingData.buildRegionPath(
                start.getCenterLongitude(), start.getCenterLatitude(), start.floor, end, skip);
        if (result == null)
            return new RoutingInfo(false, 0);
        double distance = engine.buildingData.pathLength(result);
        RoutingInfo path = new RoutingInfo(true, (int) distance);
        path.pathNodes = result;
        return path;
    }

    public RoutingInfo route3DQuick(LocationRegion end, boolean skip) {
        List<GeoNode> result;
        // Starts from the current position on a floor chosen by mode: the simulated floor, the GPS
        // floor layer while GPS is in use, or else the engine's active floor. Unlike the
        // two-region version, it also fills in sameFloorLength.
        if (checkMode(SIMULATION))
            result = engine.buildingData.buildRegionPath(
                    getLongitude(), getLatitude(), BeaconLocator.defaultFloor, end, skip);
        else if (isUseGPS()) {
            result = engine.buildingData.buildRegionPath(getLongitude(),
                    getLatitude(), engine.defaultFloor, end, skip);
        } else {
            result = engine.buildingData.buildRegionPath(getLongitude(),
                    getLatitude(), engine.activeFloor, end, skip);
        }
        if (result == null)
            return new RoutingInfo(false, 0);
        double distance = engine.buildingData.pathLength(result);
        RoutingInfo path = new RoutingInfo(true, (int) distance);
        path.pathNodes = result;
        path.sameFloorLength = (int) engine.buildingData.pathLengthSameFloor(result);
        return path;
    }

    /**
     * 依目前位置到各區域的路線長度排序，換樓層一次以15計
     */
    public List<LocationRegion> sortLocationRegionsByPathLength(List<LocationRegion> regions) {
        // Returns null when there is no fix. Otherwise it returns a new sorted list and leaves the
        // input order unchanged, but it writes updatedLength and changeFloorCount onto every
        // region. An unreachable region gets length -1 and sorts after every reachable one.
        ArrayList<LocationRegion> sorted = null;
        if (isLocationFix()) {
            clearRouteCache();
            for (LocationRegion region : regions) {
                List<GeoNode> path;
                if (checkMode(SIMULATION)) {
                    path = engine.buildingData.buildPath(getLongitude(), getLatitude(), BeaconLocator.defaultFloor, region);
                } else if (isUseGPS()) {
                    path = engine.buildingData.buildPath(getLongitude(), getLatitude(), engine.defaultFloor, region);
                } else {
                    path = engine.buildingData.buildPath(getLongitude(), getLatitude(), engine.activeFloor, region);
                }
                if (path == null) {
                    region.updatedLength = -1.0;
                    region.changeFloorCount = 0;
                    continue;
                }
                region.updatedLength = engine.buildingData.pathLength(path);
                String floorName = null;
                int changes = 0;
                // Counts the floor changes along the path, skipping nodes whose floor name is
                // null. Example: floors 1F, 1F, 2F, 2F, 1F give 2 changes.
                for (GeoNode node : path) {
                    if (floorName == null) {
                        floorName = node.floorname;
                        continue;
                    }
                    if (node.floorname != null && !node.floorname.equals(floorName)) {
                        changes++;
                        floorName = node.floorname;
                    }
                }
                region.changeFloorCount = changes;
            }
            sorted = new ArrayList<>(regions);
            Collections.sort(sorted, new Comparator<LocationRegion>() {
                @Override
                public int compare(LocationRegion first, LocationRegion second) {
                    // The cost is the length plus 15 per floor change, and the lower cost sorts
                    // first. Example: A with length 40 and one change costs 55, B with length 50
                    // and no change costs 50, so B comes first. Two unreachable regions compare as
                    // equal.
                    int result = 1;
                    if (first.updatedLength != -1.0) {
                        if (second.updatedLength == -1.0) {
                            result = -1;
                        } else if (first.updatedLength + first.changeFloorCount * 15
                                == second.updatedLength + second.changeFloorCount * 15) {
                            result = 0;
                        } else if (!(first.updatedLength + first.changeFloorCount * 15
                                > second.updatedLength + second.changeFloorCount * 15)) {
                            result = -1;
                        }
                    } else if (second.updatedLength == -1.0) {
                        result = 0;
                    }
                    return result;
                }
            });
        }
        return sorted;
    }

    /**
     * 取得目前方位角
     */
    public double getUserHeading() {
        // Simulation returns the set heading. While GPS is in use it returns the trace's heading,
        // otherwise the complementary engine's raw heading.
        if (checkMode(SIMULATION)) {
            return simulationHeading;
        } else {
            if (useGps)
                return engine.complementaryEngine.trace.heading;
            else
                return engine.complementaryEngine.rawHeading;
        }
    }

    /***
     * 取得地圖旋轉角度，導航時會對齊路徑方向
     */
    public double getMapViewRotation() {
        if (checkMode(SIMULATION)) {
            return simulationHeading;
        } else {
            // lockedHeading equal to Float.MAX_VALUE means there is no route heading. Comparing
            // the cosines of the difference handles wraparound, so headings of 350 and 10 degrees
            // count as 20 apart. Example: when not locked, a heading 30 degrees off stays on the
            // user heading. Once locked, 30 degrees off still returns the route heading until the
            // gap passes the wider limit, which unlocks it.
            if (mapView != null && mapView.getRoutingManager().isRoutingEnable()) {
                if (engine.complementaryEngine.lockedHeading != Float.MAX_VALUE) {
                    // 25 度內開始對齊，40 度外解除
                    if (routeHeadingLocked || Math.cos((engine.complementaryEngine.trace.heading - engine.complementaryEngine.lockedHeading) * Math.PI / 180) > Math.cos(0.4363323129985824)) {
                        routeHeadingLocked = true;
                        if (Math.cos((engine.complementaryEngine.trace.heading - engine.complementaryEngine.lockedHeading) * Math.PI / 180) > Math.cos(0.6981317007977318))
                            return engine.complementaryEngine.lockedHeading;
                        routeHeadingLocked = false;
                    }
                }

            }
            return getUserHeading();
        }
    }


    /**
     * 模擬定位用，設定目前經度
     */
    public void setSimulationLongitude(double longitude) {
        this.simulationLongitude = longitude;
    }

    /**
     * 模擬定位用，設定目前緯度
     */
    public void setSimulationLatitude(double latitude) {
        this.simulationLatitude = latitude;
    }

    /**
     * 模擬定位用，設定目前方位角
     */
    public void setSimulationUserHeading(double heading) {
        simulationHeading = heading;
    }

    /**
     * 模擬定位用，設定目前樓層
     */
    public void setSimulationFloor(String floorName) {
        // An unknown name changes nothing. A matching floor becomes BeaconLocator's default floor
        // and the engine's active floor, and its distance scale replaces engine.distanceScale. The
        // floor listener fires only in SIMULATION, and only when a previous floor existed and the
        // floor actually changed, so the very first call is silent.
        Floor old = BeaconLocator.defaultFloor;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.name.equals(floorName)) {
                BeaconLocator.defaultFloor = floor;
                engine.activeFloor = BeaconLocator.defaultFloor;
                engine.distanceScale = floor.distanceScale;
                break;
            }
        }
        if (checkMode(SIMULATION) && old != null && old != BeaconLocator.defaultFloor)
            if (engine.floorListener != null)
                engine.floorListener.onFloorChanged(engine.activeFloor.name);
    }

    /**
     * 設定經緯度變動時的通知監聽器
     */
    public void setOnLocationChangeEventListener(
            OnLocationChangeEventListener listener) {
        engine.locationListener = listener;
    }

    /**
     * 設定樓層變動時的通知監聽器
     */
    public void setOnFloorChangeListener(OnFloorChangeListener listener) {
        engine.floorListener = listener;
    }

    /**
     * 是否已取得定位
     */
    public boolean isLocationFix() {
        // Simulation always has a fix. A NaN coordinate means no fix. With GPS in use any position
        // that is not NaN counts; otherwise a non-empty floor name is needed.
        if (checkMode(SIMULATION))
            return true;
        else if (getFloor() == null)
            return false;
        else if (Double.isNaN(getLongitude()) || Double.isNaN(getLatitude()))
            return false;
        else if (useGps) // GPS
        {
            return true;
        } else   // Others
            return !getFloor().equals("");
    }

    /**
     * 檢查磁場是否受干擾
     */
    public boolean isMagneticInterfered() {
        // False until the engine has started its sensors.
        if (isLocationEngineStarted())
            return engine.complementaryEngine.isInterfered();
        else
            return false;
    }

    /**
     * 檢查是否方向穩定
     */
    public boolean isHeadingStable() {
        // Always true under WITH_GPS; otherwise the complementary engine's stability flag decides.
        if (checkMode(WITH_GPS))
            return true;
        else
            return !engine.complementaryEngine.headingUnstable;
    }

    /**
     * 檢查是否有可用的陀螺儀
     */
    public boolean hasGyro() {
        // Scans every sensor the manager lists and stops at the first gyroscope.
        boolean hasGyro = false;
        SensorManager sensorManager = (SensorManager) appContext
                .getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager
                .getSensorList(Sensor.TYPE_ALL);
        for (Sensor i : sensors) {
            if (i.getType() == Sensor.TYPE_GYROSCOPE) {
                hasGyro = true;
                break;
            }
        }
        return hasGyro;
    }

    /**
     * 檢查方向是否可用
     */
    public boolean isHeadingAvailable() {
        // Simulation always counts as available; otherwise the engine's compass flag decides.
        if (checkMode(SIMULATION))
            return true;
        else if (engine.hasCompass)
            return true;
        else
            return false;
    }

    public boolean isGPSAvailable() {
        // False until a GPS source has been created.
        return gpsLocation == null ? false : gpsLocation.isAvaliable();
    }

    public boolean isLocationEngineStarted() {
        return engine.sensorsStarted;
    }

    /**
     * 停止定位並重建定位引擎
     */
    public void clear() {
        // Stops a running engine, then replaces it with a new one. The context given to the
        // constructor must be an Activity, since it is cast here. Nothing is copied from the old
        // engine, so a building or listeners set on it have to be set again.
        if (isLocationEngineStarted())
            stopLocatingEngine();
        engine = new PositionEngine((Activity) appContext);
    }

    /**
     * 清除監聽到的beacon列表
     */
    public void clearBeaconPatrollingList() {
        // startLocatingEngine also clears this list on every start.
        engine.bleController.patrollingBeacons.clear();
    }

    public void lockFloor(String name) {
        // An unknown floor name is ignored. A match overrides the building's floor choice until
        // unlockFloor is called.
        Floor targetFloor = null;
        for (Floor floor : engine.buildingData.floors) {
            if (floor.name.equals(name)) {
                targetFloor = floor;
                break;
            }
        }
        if (targetFloor != null)
            engine.buildingData.setOverrideFloor(targetFloor);
    }

    public void unlockFloor() {
        // Removes any override set by lockFloor.
        engine.buildingData.clearOverride();
    }

    public void setBLEScanFailCallback(BLEScanFailCallback cb) {
        engine.bleScanFailCallback = cb;
    }

    public void setGPSThresholdParameter(int first, int second, int third) {
        // The three values go straight to BeaconLocator's static thresholds, so they affect all
        // instances.
        BeaconLocator.setThresholds(first, second, third);
    }

    /**
     * 重設藍牙程序，執行中的定位引擎會先停止
     *
     * @return 藍牙控制器不存在時為false
     */
    public boolean resetBLEProcedure(@NonNull final OnResetFinishCallback callback) {
        // Returns false when there is no BLE controller. Otherwise it stops a running engine first
        // and returns the controller's reset result, and the callback runs when the reset
        // finishes.
        if (engine.bleController == null)
            return false;
        if (isLocationEngineStarted())
            stopLocatingEngine();
        return engine.bleController.resetBle(callback);
    }

    /**
     * 由BEACON強推事件
     */
    public void setOnBTLEPushEventListener(OnBTLEPushEventListener listener) {
        engine.pushListener = listener;
    }

    public void setOnBTDisableAlertCallback(OnBTDisableAlertCallback callback) {
        btDisableAlertCallback = callback;
    }

    public void setOnBLEScanListener(OnBLEScanCallback callback) {
        engine.bleController.setScanCallback(callback);
    }

    public void setOnBLEPositionInitialzeCallback(long timeout, OnBLEPositionInitializeCallback callback) {
        // Turns on the engine's initialization timeout; the timeout argument is stored in
        // engine.startTime.
        engine.timeoutEnabled = true;
        engine.startTime = timeout;
        engine.initCallback = callback;
    }

    public void setMagneticCalibrationCallback(NeedMagneticCalibrationCallback callback) {
        engine.calibrationCallback = callback;
    }

    public void setMagneticDefaultInclinationAngle(float angle) {
        // Static, so it applies to every instance.
        MagneticConfig.defaultInclinationAngle = angle;
    }

    public void setNoWalkAwayPushRepeatDuration(long duration) {
        // A static PositionEngine setting that every engine shares.
        PositionEngine.beaconTimeoutMs = duration;
    }

    public void setPathRoutingNodeList(List<GeoNode> list) {
        // Wraps the caller's list in a synchronized view. The caller still owns the backing list,
        // and changes made directly to it bypass that lock. Passing null clears the node list.
        if (list != null) {
            engine.geoNodes = Collections.synchronizedList(list);
        } else {
            engine.geoNodes = null;
        }
    }

    public void setSmoothChangeFloor(boolean enable) {
        // Sets engine.stableFix, which also stops getProcessLongitude and getProcessLatitude from
        // snapping to the path.
        engine.stableFix = enable;
    }

    public void setGPSFloorLayer(String floorName) {
        // The name is recorded even if no floor matches, in which case engine.defaultFloor keeps
        // its old value. A null name is ignored.
        if (floorName != null) {
            this.gpsFloorLayer = floorName;
            for (Floor floor : engine.buildingData.floors) {
                if (floor.name.equals(floorName)) {
                    engine.defaultFloor = floor;
                    return;
                }
            }
        }
    }

    public void setGPSFloorLayerInternal(String floorName) {
        // Searches the floors the same way as setGPSFloorLayer, but leaves gpsFloorLayer
        // unchanged.
        if (floorName != null) {
            for (Floor floor : engine.buildingData.floors) {
                if (floor.name.equals(floorName)) {
                    engine.defaultFloor = floor;
                    return;
                }
            }
        }
    }

    public void forceCancelMagneticCalibration() {
        // Marks calibration as pending, records the current time and restarts the complementary
        // engine's calibration.
        engine.calibrationPending = true;
        engine.lastCalibrationTime = System.currentTimeMillis();
        engine.complementaryEngine.recalibrate();
    }

    /**
     * 呼叫後會強制開藍牙
     */
    public void forceTurnOnBluetooth(boolean on) {
        // Stored only when a BLE controller exists. startLocatingEngine clears it when Bluetooth
        // is off and an alert callback is set.
        if (engine.bleController != null)
            engine.bleController.forceTurnOn = on;
    }

    /**
     * 檢查建築物地圖是否已下載過
     */
    public boolean hasCached(String buildingId) {
        boolean result;
        try {
            // True when files/SAILSMap/<buildingId> exists, whether or not it holds a complete
            // map.
            File mapFile = new File(appContext.getFilesDir(), "SAILSMap/" + buildingId);
            result = mapFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 檢查裝置是否支援BLE
     */
    @TargetApi(18)
    public boolean isBLEAvailable() {
        // False when no package manager is available; otherwise the system's Bluetooth LE feature
        // flag.
        return engine.appContext.getPackageManager() != null ? engine.appContext
                .getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE) : false;
    }

    /**
     * 檢查藍芽是否開啟
     */
    @TargetApi(18)
    public boolean isBluetoothTurnOn() {
        // Reads whether the default Bluetooth adapter is enabled.
        BluetoothManager manager = (BluetoothManager) appContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter().isEnabled();
    }

    /**
     * 檢查WiFi是否開啟
     */
    public boolean isWiFiTurnOn() {
        WifiManager wifi = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    public void useNewFloorDetermineAlgorithm(boolean useSimpleMode) {
        // A static BeaconLocator switch that all instances share.
        BeaconLocator.useSimpleMode = useSimpleMode;
    }

    public void LSPLoad(List<SensorElement> list) {
        // Load the elements before calling LSPPlay; the player's sensor events reach the engine
        // through sensorListener.
        signalPlayer.setElements(list);
        signalPlayer.setSensorListener(sensorListener);
    }

    public void LSPPause() {
        signalPlayer.pause();
    }

    public boolean LSPPlay() {
        // Only once the player starts does the engine switch to playback and mark its GPS source
        // as replaying. That step reads engine.gpsLocation, which this class sets only under
        // WITH_GPS.
        if (signalPlayer.start()) {
            signalPlaying = true;
            engine.playbackActive = true;
            engine.gpsLocation.replaying = true;
            return true;
        }
        return false;
    }

    public void LSPSetListener(LocationSignalPlayerListener listener) {
        signalPlayer.setProgressListener(listener);
    }

    public void LSPSetPercentage(float percentage) {
        signalPlayer.seekToPercent(percentage);
    }

    public void LSPStop() {
        // Resets the player, takes the engine and its GPS source out of playback, and clears the
        // engine's Kalman filter. Like LSPPlay, it reads engine.gpsLocation.
        signalPlayer.reset();
        signalPlaying = false;
        engine.playbackActive = false;
        engine.gpsLocation.replaying = false;
        engine.kalmanFilter.clear();
    }

    public LocationData calculateBackgroundLocation(List<SensorElement.Beacon> list) {
        // Turns each recorded element into a beacon that carries only its BLE id, wraps it with
        // its raw RSSI smoothed once, and passes the whole list to engine.getLocationData.
        List<SmoothedBeacon> beacons = new ArrayList<>();
        for (SensorElement.Beacon element : list) {
            Beacon beacon = new Beacon();
            beacon.btleId = element.id_btle;
            SmoothedBeacon smoothed = new SmoothedBeacon(beacon);
            smoothed.setRawValue(element.rssi);
            smoothed.applySmoothing();
            beacons.add(smoothed);
        }
        return engine.getLocationData(beacons);
    }

    public void startLocatingEngine() {
        // Starts the smoothing timer first, ticking every 10 ms and clearing the smoothed and
        // target positions, and resets the GPS fix counter.
        updateHandler.start(10);
        stableFixCount = 0;
        // Simulation skips every radio check and all GPS setup.
        if (checkMode(SIMULATION)) {
            engine.startNavigation();
            engine.followFloor = true;
            if (mapView != null)
                mapView.startLocatorUpdates();
            return;
        } else {
            // Any Wi-Fi mode turns Wi-Fi on if it is off.
            if ((checkMode(WIFI_GFP) || checkMode(WIFI_GFP_IMU)
                    || checkMode(WIFI_BEACON) || checkMode(WIFI_IMU))
                    && !isWiFiTurnOn()) {
                WifiManager wifi = (WifiManager) appContext
                        .getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
            }
            if (checkMode(BLE_ADVERTISING) || checkMode(BLE_GFP_IMU)
                    || checkMode(BLE_GFP) || checkMode(BLE_IMU) || checkMode(BLE_BEACON)) {
                // BLE modes stop here with a toast when the API level is below 18 or the device
                // has no Bluetooth LE.
                if (Build.VERSION.SDK_INT < 18) {
                    Toast.makeText(appContext, "Android Version < 4.3",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isBLEAvailable()) {
                    Toast.makeText(appContext, "No Bluetooth 4.0",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // When Bluetooth is off and an alert callback is set, the start stops here and
                // forceTurnOn is cleared; without a callback, startup continues.
                if (!isBluetoothTurnOn()) {
                    if (btDisableAlertCallback != null) {
                        engine.bleController.forceTurnOn = false;
                        btDisableAlertCallback.onAlert();
                        return;
                    }
                }
            }
            // The GPS source is created once and shared with the engine. Later starts reuse it
            // until stopLocatingEngine or setMode drops it.
            if (checkMode(WITH_GPS)) {
                if (gpsLocation == null) {
                    gpsLocation = new GPSLocation(appContext);
                    engine.gpsLocation = gpsLocation;
                }
            }
            // Clears the patrolling beacons left from a previous run.
            engine.bleController.patrollingBeacons.clear();

            engine.startNavigation();
            engine.followFloor = true;
            if (mapView != null)
                mapView.startLocatorUpdates();
        }
    }

    /**
     * 停止定位引擎
     */
    public void stopLocatingEngine() {
        // Stops the smoothing timer and the map updates before the engine. Under WITH_GPS an
        // existing GPS source is stopped and dropped, and useGps returns to false, so the next
        // start creates a new source.
        updateHandler.stop();
        if (mapView != null)
            mapView.stopLocatorUpdates();
        engine.stopNavigation();
        if (checkMode(WITH_GPS)) {
            if (gpsLocation != null) {
                gpsLocation.stopGpsUpdates();
                gpsLocation = null;
                engine.gpsLocation = null;
                useGps = false;
                engine.useStoredFloor = false;
            }
        }
    }

    /**
     * Offline, this goes straight to the cache. Online, a building flagged as loaded before gets
     * 5000, 5000 timeouts and falls back to the cache if the fetch fails, while a new building
     * reports the failure. After a successful fetch, the stored .ver text is compared with
     * mapZipUpdateTime + "\n", because readFileText appends a newline. If they are equal, the
     * cache is loaded instead of downloading.
     */
    public void loadCloudBuilding(String token, final String buildingId, final OnFinishCallback callback) {
        clearFloorDetermineData();
        clearMapView();
        if (!isNetworkAvailable()) {
            loadCachedBuilding(buildingId, callback);
        } else {
            final SharedPreferences sp = appContext.getSharedPreferences(cloudPrefsName, 0);
            cloudLoader.setToken(token);
            final boolean cached = sp.getBoolean(buildingId, false);
            if (cached) {
                cloudLoader.setTimeout(5000, 5000);
            }
            cloudLoader.fetchBuilding(buildingId, new OnFinishCallback() {
                @Override
                public void onFailed(String message) {
                    if (cached) {
                        loadCachedBuilding(buildingId, callback);
                    } else if (callback != null) {
                        callback.onFailed(message);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    if (readFileText(new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + ".ver"))
                            .equals(cloudLoader.building.mapZipUpdateTime + "\n")) {
                        loadCachedBuilding(buildingId, callback);
                    } else {
                        cloudLoader.downloadMapZip(new OnFinishCallback() {
                            @Override
                            public void onFailed(String error) {
                                if (callback != null) {
                                    callback.onFailed(error);
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                // Unzips, parses, then writes the .ver file and sets the loaded
                                // flag. The version is written only after a successful parse, so a
                                // failed load downloads again next time. An unzip failure shows up
                                // as a parse failure.
                                unzipMapFile(cloudLoader.currentFile, buildingId);
                                try {
                                    loadBuildingFromFile(new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + "/"));
                                } catch (IOException | XmlPullParserException e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onFailed(e.toString());
                                    }
                                    return;
                                }
                                writeStringToFile(cloudLoader.building.mapZipUpdateTime, new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + ".ver"));
                                sp.edit().putBoolean(buildingId, true).commit();
                                if (callback != null) {
                                    callback.onSuccess("");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs on a thread with maximum priority. It first applies any archive downloaded last time
     * but not yet unzipped. It then loads the cache if one exists and reports onCacheLoaded.
     * Finally it fetches the building info and downloads a new archive when the version differs or
     * no cache was loaded. Cancellation is cleared at the start.
     */
    public void loadCloudBuilding(final String token, final String buildingId, @NonNull final OnLoadStatusCallback callback) {
        clearFloorDetermineData();
        clearMapView();
        cloudLoader.cancelled = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean cacheLoaded = true;
                final SharedPreferences sp = appContext.getSharedPreferences(cloudPrefsName, 0);
                boolean pendingUnzip;
                // 上次下載完成但尚未解壓的地圖檔
                if (sp.getBoolean(buildingId + " downloaded", false)) {
                    // The deferred branch further below saved this archive path and its timestamp.
                    String zipPath = sp.getString("mapzipfile", "");
                    unzipMapFile(new File(zipPath), buildingId);
                    sp.edit().putBoolean(buildingId + " downloaded", false).apply();
                    pendingUnzip = true;
                } else {
                    pendingUnzip = false;
                }
                try {
                    File file = new File(appContext.getFilesDir(), "SAILSMap/" + buildingId);
                    if (!file.exists()) {
                        cacheLoaded = false;
                    } else {
                        loadBuildingFromFile(file);
                        if (pendingUnzip) {
                            // Only after the parse succeeds does the deferred archive's timestamp
                            // become the .ver content and the building get flagged as loaded.
                            writeStringToFile(sp.getString("mapTimestamp", cloudLoader.building.mapZipUpdateTime),
                                    new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + ".ver"));
                            sp.edit().putBoolean(buildingId, true).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheLoaded = false;
                }
                if (cacheLoaded) {
                    callback.onCacheLoaded();
                }
                // Only being offline with no cache fails here; with a cache, the fetch is still
                // attempted.
                if (!isNetworkAvailable() && !cacheLoaded) {
                    callback.onNetworkLoadingFailed("no network!");
                } else {
                    cloudLoader.setToken(token);
                    if (sp.getBoolean(buildingId, false)) {
                        cloudLoader.setTimeout(5000, 5000);
                    }
                    final boolean useCache = cacheLoaded;
                    cloudLoader.fetchBuilding(buildingId, new OnFinishCallback() {
                        @Override
                        public void onFailed(String message) {
                            // A failed fetch reports nothing when a cache is already shown.
                            if (!useCache) {
                                callback.onNetworkLoadingFailed("failed to get building info on network");
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            // Downloads when the stored version differs or nothing was loaded from
                            // the cache. An equal version with a cache ends the flow with no
                            // further callbacks.
                            if (!readFileText(new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + ".ver"))
                                    .equals(cloudLoader.building.mapZipUpdateTime + "\n") || !useCache) {
                                cloudLoader.downloadMapZipWithProgress(new OnLoadStatusCallback() {
                                    @Override
                                    public void onCacheLoaded() {
                                    }

                                    @Override
                                    public void onNetworkLoadingFailed(String error) {
                                        if (!useCache) {
                                            callback.onNetworkLoadingFailed(error);
                                        }
                                    }

                                    @Override
                                    public void onNetworkLoadingProgress(boolean finished, int progress) {
                                        // With no cache shown, the new archive is unzipped and
                                        // parsed now and its version written. With a cache shown,
                                        // the archive is only recorded for the next load. In both
                                        // cases finished is then reported with 100, unless parsing
                                        // fails.
                                        if (finished) {
                                            if (!useCache) {
                                                unzipMapFile(cloudLoader.currentFile, buildingId);
                                                try {
                                                    loadBuildingFromFile(new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + "/"));
                                                } catch (XmlPullParserException | IOException e) {
                                                    e.printStackTrace();
                                                    callback.onNetworkLoadingFailed(e.toString());
                                                    return;
                                                }
                                                writeStringToFile(cloudLoader.building.mapZipUpdateTime,
                                                        new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + ".ver"));
                                                sp.edit().putBoolean(buildingId, true).apply();
                                            } else {
                                                // 已顯示快取，下次載入時再解壓新地圖
                                                sp.edit().putBoolean(buildingId + " downloaded", true).apply();
                                                sp.edit().putString("mapzipfile", cloudLoader.currentFile.getPath()).apply();
                                                sp.edit().putString("mapTimestamp", cloudLoader.building.mapZipUpdateTime).apply();
                                            }
                                            callback.onNetworkLoadingProgress(true, 100);
                                        } else {
                                            callback.onNetworkLoadingProgress(false, progress);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Applies cloudLoader.currentFile again on a new thread, so a download must have completed
     * first. On success the version file and the loaded flag are updated as in a fresh load.
     */
    public void refreshCloudBuilding(final String buildingId, final OnFinishCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unzipMapFile(cloudLoader.currentFile, buildingId);
                try {
                    loadBuildingFromFile(new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + "/"));
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                    return;
                }
                writeStringToFile(cloudLoader.building.mapZipUpdateTime, new File(appContext.getFilesDir(), "SAILSMap/" + buildingId + ".ver"));
                appContext.getSharedPreferences(cloudPrefsName, 0).edit().putBoolean(buildingId, true).apply();
                callback.onSuccess("");
            }
        }).start();
    }

    /**
     * Each extraction keeps its target, stream and last entry name in these fields, so one
     * instance serves one extraction at a time; every caller here creates a new instance.
     */
    private static class ZipExtractor {
        private File outputDir;
        private ZipInputStream zipStream;
        private String entryName;
        private boolean flatten;

        /**
         * Deletes the children before the directory itself. A missing path is ignored, since
         * File.delete simply returns false.
         */
        private void deleteRecursive(File file) {
            if (file.isDirectory()) {
                for (File child : file.listFiles())
                    deleteRecursive(child);
            }
            file.delete();
        }

        private void ensureDirectory(String name) {
            File directory = new File(outputDir, name);
            if (!directory.isDirectory())
                directory.mkdirs();
        }

        /**
         * Rejects any entry whose canonical path lies outside outputDir by throwing IOException,
         * which ends the extraction. Example: "../x.xml" resolves next to outputDir and is
         * rejected, while "a/b.xml" passes.
         */
        private File resolveEntry(String name) throws IOException {
            File file = new File(outputDir, name);
            String base = outputDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            if (!target.equals(base) && !target.startsWith(base + File.separator))
                throw new IOException("Zip entry outside of target directory: " + name);
            return file;
        }

        /**
         * Deletes and recreates the whole target directory first, so nothing from an earlier
         * extraction survives, whatever overwrite says. Returns the name of the last entry read,
         * or null for an empty archive.
         */
        public String extractZip(ZipInputStream zipStream, File outputDir, boolean overwrite) throws IOException {
            this.outputDir = outputDir;
            this.zipStream = zipStream;
            deleteRecursive(outputDir);
            ensureDirectory("");
            extractEntries(overwrite);
            return entryName;
        }

        public void extractEntries(boolean overwrite) throws IOException {
            ZipEntry zipEntry;

            while ((zipEntry = zipStream.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                resolveEntry(entryName);
                // Creates the parent directories before writing the entry. Example: "a/b/c.xml"
                // splits into a, b and c.xml, giving "/a/b", which File resolves under outputDir.
                String[] split = entryName.split("/");
                if (split.length > 1) {
                    String concat = "";
                    for (int k = 0; k < split.length - 1; k++) {
                        concat += "/";
                        concat += split[k];
                    }
                    ensureDirectory(concat);
                }
                Log.v("Decompress", "Unzipping " + entryName);
                if (zipEntry.isDirectory()) {
                    if (overwrite)
                        deleteRecursive(new File(outputDir, entryName));
                    ensureDirectory(entryName);
                } else {
                    // Wraps the shared zip stream, which reports end of stream at the end of the
                    // current entry. It is never closed, because that would close the zip stream
                    // too.
                    BufferedInputStream inputStream = new BufferedInputStream(
                            zipStream);
                    File outputFile = new File(outputDir, entryName);
                    // With overwrite false an existing file is kept, and closeEntry skips that
                    // entry's data.
                    if (overwrite || !outputFile.exists()) {
                        FileOutputStream outputFileStream = new FileOutputStream(
                                outputFile);
                        BufferedOutputStream outputStream = new BufferedOutputStream(
                                outputFileStream);

                        int c;
                        byte[] buffer = new byte[1024];
                        try {
                            while ((c = inputStream.read(buffer, 0, 1024)) >= 0) {
                                outputStream.write(buffer, 0, c);
                            }
                        } finally {
                            outputStream.close();
                            outputFileStream.close();
                        }
                    }
                    zipStream.closeEntry();
                    // 內層的 map.zip 與 btle.zip 再解壓到同一目錄
                    if ((entryName.substring(entryName.lastIndexOf("/") + 1).equals("map.zip")
                            || entryName.substring(entryName.lastIndexOf("/") + 1).equals("btle.zip"))) {
                        // An empty nested archive is skipped. An error in a nested extraction is
                        // printed and ignored, so the outer extraction continues.
                        if (outputFile.length() == 0)
                            continue;
                        ZipInputStream zipFile = null;
                        try {
                            ZipExtractor dezip = new ZipExtractor();
                            zipFile = new ZipInputStream(
                                    new FileInputStream(outputFile));
                            // The nested content is written flat into the directory that holds the
                            // nested archive, without wiping that directory first.
                            dezip.extractZipFlat(zipFile, outputFile.getParentFile(), overwrite);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (zipFile != null)
                                zipFile.close();
                        }
                    }
                }
            }
            zipStream.close();
        }

        /**
         * Unlike extractZip, this does not wipe the target directory. It returns the name of the
         * first directory entry, or null if there is none.
         */
        public String extractZipFlat(ZipInputStream zipInputStream, File outputDir, boolean overwrite) throws IOException {
            this.outputDir = outputDir;
            this.zipStream = zipInputStream;
            ensureDirectory("");
            extractEntriesFlat(overwrite);
            return entryName;
        }

        public void extractEntriesFlat(boolean overwrite) throws IOException {
            ZipEntry zipEntry;
            boolean readFirst = false;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                resolveEntry(zipEntry.getName());

                Log.v("Decompress", "Unzipping " + zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    // Only the first directory entry is recorded, and with overwrite it is deleted
                    // before its contents are written again.
                    if (!readFirst) {
                        readFirst = true;
                        entryName = zipEntry.getName();
                        if (overwrite)
                            deleteRecursive(new File(outputDir, entryName));
                    }
                    ensureDirectory(zipEntry.getName());
                } else {
                    BufferedInputStream inputStream = new BufferedInputStream(
                            zipStream);
                    File outputFile = new File(outputDir, zipEntry.getName());
                    if (overwrite || !outputFile.exists()) {
                        FileOutputStream outputFileStream = new FileOutputStream(
                                outputFile);
                        BufferedOutputStream outputStream = new BufferedOutputStream(
                                outputFileStream);

                        int c;
                        byte[] buffer = new byte[1024];
                        try {
                            while ((c = inputStream.read(buffer, 0, 1024)) >= 0) {
                                outputStream.write(buffer, 0, c);
                            }
                        } finally {
                            outputStream.close();
                            outputFileStream.close();
                        }
                    }
                    zipStream.closeEntry();
                }
            }
            zipStream.close();
        }

    }

    /**
     * 載入所有樓層的fingerprint list
     */
    public void loadAllRssFingerPrint(final OnFinishCallback callback) {
        // Starts at the last floor and ends at floor 0. With no building loaded nothing happens,
        // and the callback is never called.
        if (engine.buildingData != null)
            loadFloorRecursive(engine.buildingData.floors.size() - 1, callback);
    }

    /**
     * 依GPS訊號品質切換GPS定位與室內定位
     */
    private void updateGpsState() {
        // Does nothing unless WITH_GPS is set; the GPS source is created on demand.
        if (!checkMode(WITH_GPS))
            return;
        if (gpsLocation == null) {
            gpsLocation = new GPSLocation(appContext);
            engine.gpsLocation = gpsLocation;
        }
        // While the engine is calibrated and on GPS, the Kalman filter's target follows the fix on
        // every call, outside the 500 ms limit.
        if (engine.calibrated && useGps)
            engine.kalmanFilter.setTarget(engine.gpsLocation.getLatitude(),
                    engine.gpsLocation.getLongitude());
        if (System.currentTimeMillis() - lastGpsCheckTime >= 500) {
            lastGpsCheckTime = System.currentTimeMillis();
            // The switch between GPS and indoor positioning happens only in BLE_GFP or BLE_GFP_IMU
            // modes.
            if ((checkMode(BLE_GFP_IMU) || checkMode(BLE_GFP)) && checkMode(WITH_GPS)) {
                // When BeaconLocator.isInBuilding() reports true and GPS is not yet in use, fast
                // polling starts and good checks are counted. A good check has an accuracy of at
                // most 5 when calibrated and at most 20 otherwise.
                if (BeaconLocator.isInBuilding() && !useGps) {
                    gpsLocation.startFastPolling();
                    if (engine.calibrated) {
                        if (gpsLocation.isAvaliable()
                                && gpsLocation.getAccuracy() <= 5) {
                            stableFixCount++;
                        } else
                            stableFixCount = 0;
                    } else {
                        if (gpsLocation.isAvaliable()
                                && gpsLocation.getAccuracy() <= 20) {
                            stableFixCount++;
                        } else
                            stableFixCount = 0;
                    }
                    // Switches to GPS after more than 30 consecutive good checks when calibrated
                    // or more than 3 otherwise, or at once when the latitude is NaN. Example:
                    // uncalibrated, with an accuracy of 15 at every check, it switches on the
                    // fourth check, about 1.5 s after the first; calibrated, it needs 31 checks,
                    // about 15 s. getLatitude does not call back into this method.
                    boolean enter = engine.calibrated ? stableFixCount > 30 || Double.isNaN(getLatitude()) : stableFixCount > 3 || Double.isNaN(getLatitude());
                    if (enter) {
                        useGps = true;
                        engine.useStoredFloor = true;
                        engine.kalmanFilter.reset();
                    }
                } else if (!BeaconLocator.isInBuilding()) {
                    // When isInBuilding reports false, the counter resets and GPS stops. If GPS
                    // was in use, the heading is recalibrated, useGps is cleared and the filter is
                    // reset.
                    stableFixCount = 0;
                    gpsLocation.stopGpsUpdates();
                    if (useGps) {
                        recalculatePosition();
                        useGps = false;
                        engine.useStoredFloor = false;
                        engine.kalmanFilter.reset();
                    }
                }
            }
        }
    }

    public void recalculatePosition() {

        // Only restarts the complementary engine's calibration.
        engine.complementaryEngine.recalibrate();
    }

    /**
     * 高密度 beacon 環境的參數設定
     */
    public void setEnvironmentIsHighBeaconDensity(boolean isHigh) {
        // Only true changes anything; false does not restore earlier values. With
        // WITHOUT_FOLLOW_HEADING it sets a step scale of 2.0 plus the weak and strong count
        // limits; otherwise a step scale of 10.0 and a distance weight of 1.5. All these settings
        // are static and shared.
        if (isHigh) {
            FloorThresholds.weightScale = 3.0;
            FloorThresholds.maxDistance = 40;
            if (checkMode(WITHOUT_FOLLOW_HEADING)) {
                AlgorithmParams.setStepScale(2.0);

                FloorThresholds.minWeakCount = 5;
                FloorThresholds.maxWeakCount = 25;

                FloorThresholds.maxCount = 30;
                FloorThresholds.minStrongCount = 5;
                FloorThresholds.weightScale = 3.0;
                FloorThresholds.maxDistance = 40;
            } else {
                AlgorithmParams.setStepScale(10.0);
                AlgorithmParams.setDistanceWeight(1.5);
            }
        }
    }

    private void classifyRegions() {
        // The lists are cleared and refilled from every floor: "lock" and "lock_gps" go to
        // regionsA, with "lock_gps" also marked selected; "plaza" goes to regionsB, "freedom" to
        // regionsC, "boundary" to regionsD and "parking" to regionsE. Other or null types are left
        // out, and each region lands in at most one list.
        engine.regionsA.clear();
        engine.regionsB.clear();
        engine.regionsC.clear();
        engine.regionsD.clear();
        engine.regionsE.clear();
        for (Floor f : engine.buildingData.floors) {
            for (LocationRegion r : f.regions) {
                if (r.type != null && r.type.equals("lock")) {
                    engine.regionsA.add(r);
                } else if (r.type != null && r.type.equals("lock_gps")) {
                    r.selected = true;
                    engine.regionsA.add(r);
                } else if (r.type != null && r.type.equals("plaza")) {
                    engine.regionsB.add(r);
                } else if (r.type != null && r.type.equals("boundary")) {
                    engine.regionsD.add(r);
                } else if (r.type != null && r.type.equals("freedom")) {
                    engine.regionsC.add(r);
                } else if (r.type != null && r.type.equals("parking")) {
                    engine.regionsE.add(r);
                }
            }
        }
    }

    /**
     * 設定導航時是否啟用路徑鎖定
     *
     * @return 沒有地圖元件時為false
     */
    public boolean setLockPathEnable(boolean enable) {
        // locationCrossable also controls SmoothingHandler and the smoothed branch of the process
        // position getters.
        if (mapView == null)
            return false;
        mapView.getRoutingManager().locationCrossable = enable;
        return true;
    }

    /**
     * 設定路徑鎖定的近、遠閾值
     *
     * @return 沒有地圖元件時為false
     */
    public boolean setLockPathParameter(double neardist, double fardist) {
        // Stored on the routing manager as given.
        if (mapView == null)
            return false;
        mapView.getRoutingManager().nearThreshold = neardist;
        mapView.getRoutingManager().farThreshold = fardist;
        return true;
    }

    /**
     * 取得當前定位的精確度
     *
     * @return 未開啟{@link #showAccuracy}或模擬模式時為0.01
     */
    public double getAccuracy() {
        if (!showAccuracy || checkMode(SIMULATION))
            return 0.01;
        // Returns the GPS fix's accuracy while GPS is in use, otherwise the Kalman filter's
        // accuracy.
        if (useGps && gpsLocation != null)
            return gpsLocation.getAccuracy();
        else
            return engine.kalmanFilter.getAccuracy();
    }

    /**
     * 導航時平滑目前位置的計時器
     */
    static class SmoothingHandler extends Handler {
        /**
         * Static, so every SmoothingHandler shares one interval, and start on any instance changes
         * it for all of them.
         */
        static long interval;
        private boolean running = false;
        long lastTick = 0L;
        /**
         * Holds SAILS weakly. Once it is collected, handleMessage stops scheduling further ticks.
         */
        WeakReference<SAILS> sailsRef;

        SmoothingHandler(SAILS sails) {
            sailsRef = new WeakReference<>(sails);
        }

        private void updateTick(SAILS sails) {
            if (System.currentTimeMillis() - lastTick >= 100L) {
                lastTick = System.currentTimeMillis();
            }
        }

        /**
         * Exponential easing: each tick keeps 95% of the old value and takes 5% of the target, and
         * a 0 coordinate is seeded straight from the target. Example: smoothed 10 with target 20
         * gives 10.5. The gap halves in about 14 ticks, which is about 140 ms at the 10 ms
         * interval that startLocatingEngine uses.
         */
        private void smooth(SAILS sails) {
            if (sails.smoothedLatitude == 0.0 || sails.smoothedLongitude == 0.0) {
                sails.smoothedLatitude = sails.targetLatitude;
                sails.smoothedLongitude = sails.targetLongitude;
            }
            sails.smoothedLatitude = sails.smoothedLatitude * 0.95 + (1.0 - 0.95) * sails.targetLatitude;
            double previous = sails.smoothedLongitude * 0.95;
            sails.smoothedLongitude = (1.0 - 0.95) * sails.targetLongitude + previous;
        }

        public void stop() {
            // Ticks already queued still arrive, but each ends without scheduling another.
            running = false;
        }

        public void setInterval(long ms) {
            interval = ms;
        }

        public void start(long ms) {
            // Clears the smoothed and target positions so easing starts again from the next
            // target, then ticks at once.
            running = true;
            interval = ms;
            SAILS sails = sailsRef.get();
            if (sails != null) {
                sails.smoothedLatitude = 0.0;
                sails.smoothedLongitude = 0.0;
                sails.targetLatitude = 0.0;
                sails.targetLongitude = 0.0;
            }
            schedule(0L);
        }

        public void schedule(long delay) {
            // Removing queued ticks first keeps a single loop running even when start is called
            // more than once.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message message) {
            SAILS sails = sailsRef.get();
            if (sails != null && running) {
                // Easing runs only while routing with path locking on, but the loop keeps ticking
                // either way until stop is called.
                if (sails.mapView != null && sails.mapView.getRoutingManager().isRoutingEnable() && sails.mapView.getRoutingManager().locationCrossable) {
                    smooth(sails);
                }
                schedule(interval);
            }
        }
    }

    /**
     * Called by startLocatingEngine when Bluetooth is off in a BLE mode; the engine is then not
     * started.
     */
    public interface OnBTDisableAlertCallback {
        void onAlert();
    }

    /**
     * Stored on the engine, together with its timeout, by setOnBLEPositionInitialzeCallback.
     */
    public interface OnBLEPositionInitializeCallback {
        void onFixed();

        void onStart();

        void onTimeOut();
    }

    /**
     * Receives the new floor's name; setSimulationFloor fires it in simulation.
     */
    public interface OnFloorChangeListener {
        void onFloorChanged(String floorName);
    }

    public interface OnBTLEPushEventListener {
        void OnNothingPush();

        void OnPush(Beacon beacon);
    }

    public interface OnLocationChangeEventListener {
        void OnLocationChange();
    }

    public interface OnBLEScanCallback {
        void onLeScan(BluetoothDevice device, int rssi);
    }

    public interface OnResetFinishCallback {
        void onFinishReset();
    }

    public interface BLEScanFailCallback {
        void onScanFailCallback(int errorCode);
    }

    /**
     * Used by the progress overload of loadCloudBuilding: onCacheLoaded fires once a cached map is
     * parsed, and progress arrives with finished true and 100 when the new archive is done.
     */
    public interface OnLoadStatusCallback {
        void onCacheLoaded();

        void onNetworkLoadingFailed(String message);

        void onNetworkLoadingProgress(boolean finished, int progress);
    }

    /**
     * The loaders here may call these from background threads.
     */
    public interface OnFinishCallback {
        void onFailed(String message);

        void onSuccess(String message);
    }

    /**
     * An immutable tuple of four doubles.
     */
    static class QuadValue {
        final double first;
        final double second;
        final double third;
        final double fourth;

        QuadValue(double first, double second, double third, double fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
    }

    /**
     * An immutable device record; the two factors are narrowed to float when stored.
     */
    static class DeviceRecord {
        final int number;
        final int modelType;
        final double firstValue;
        final double secondValue;
        final String tag;
        final float firstFactor;
        final float secondFactor;

        DeviceRecord(int number, String model, double firstValue, double secondValue, String tag, double firstFactor, double secondFactor) {
            this.number = number;
            // 型號代碼：MN-S01 為 1，MN-P01 為 2，其他為 0
            if (model.equalsIgnoreCase("MN-S01")) {
                modelType = 1;
            } else if (model.equalsIgnoreCase("MN-P01")) {
                modelType = 2;
            } else {
                modelType = 0;
            }
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.tag = tag;
            this.firstFactor = (float) firstFactor;
            this.secondFactor = (float) secondFactor;
        }
    }

    /**
     * Set through setMagneticCalibrationCallback and stored on the engine.
     */
    public interface NeedMagneticCalibrationCallback {
        void onCalibrationTiltAngleUpdated(float firstAngle, float secondAngle, List<Integer> values, int count);

        void onFinishCalibration();

        void onNeedCalibration(int code);
    }
}
