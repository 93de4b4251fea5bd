/*
 * Fuses phone sensor readings, Wi-Fi scans and Bluetooth beacon scans into an indoor position and
 * heading for one loaded building. loadBuilding and loadBeaconList read XML data into
 * buildingData, and loadCurrentFloorData or selectFloor point the engine's list fields at one
 * Floor's collections, so later inserts land in that floor. startNavigation registers sensors and
 * starts tracing or the Kalman update timer, and it starts Wi-Fi and BLE scanning as the modeFlags
 * bits ask; stopNavigation undoes this. Each scan first picks a floor, which may reset the
 * estimators, and only then feeds filtered readings to the KalmanFilter, whose kalmanX and kalmanY
 * are the current position. Sensor events drive the complementary heading engine, and
 * updateCalibration turns compass accuracy into calibration callbacks.
 */
package com.fenrovia.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds all positioning state in package-visible fields. The collaborator engines receive this
 * object in their constructors and read and write these fields directly, so a change made here is
 * seen by them at once.
 */
class PositionEngine implements SensorEventListener {
    private static final String TAG = PositionEngine.class.getSimpleName();
    /**
     * Minimum gap in ms between two pushes for the same strongest beacon in onBeaconPush. It is
     * compared against the difference of the two beacons' timestamps, so 60000 lets a beacon that
     * stays strongest fire at most once a minute.
     */
    static long beaconTimeoutMs = 60000;
    public int scanAccuracy;
    BeaconFilter engineConfig;
    PositionModule positionModule;
    /**
     * When set, a scan that matches no floor falls back to defaultFloor instead of clearing
     * currentFloor to null.
     */
    boolean useStoredFloor = false;
    /**
     * Read by applyBleFloor on a floor change: the first node on the new floor, or the node after
     * it, seeds the Kalman position.
     */
    List<SAILS.GeoNode> geoNodes = null;
    /**
     * The list fields below start as aliases of this placeholder map's floor collections.
     * loadCurrentFloorData and selectFloor re-point them, and they keep referring to the old floor
     * until one of those runs, even after loadBuilding replaces buildingData.
     */
    IndoorMap buildingData = new IndoorMap("0", "Initialize");
    Floor activeFloor = buildingData.currentFloor;
    List<Beacon> beaconList = activeFloor.beacons;
    /**
     * Has 360 slots indexed by tilt direction in degrees plus 180: 0 means unvisited, 1 means
     * tilted past 20 degrees and 2 means past 45. It is allocated only when updateCalibration
     * enters calibration, so it is null before that.
     */
    private Integer[] calibrationBuckets;
    /**
     * Bit set tested with hasMode. startNavigation enables Wi-Fi for bits 1, 2, 4 and 8 and BLE
     * for 16, 32, 64, 128 and 256, and bit 2048 changes distance and target handling.
     */
    int modeFlags;
    /**
     * Last floor decisions, returned by getFingerprintResult and getFloorResult. loadBuilding,
     * loadBeaconList and stopNavigation clear them to null.
     */
    private BeaconLocator.LocateResult fingerprintResult;
    private WifiFloorMatcher.WifiFloorResult floorResult;
    /**
     * While calibrationPending is set, updateCalibration does nothing until 180000 ms (three
     * minutes) have passed since lastCalibrationTime.
     */
    boolean calibrationPending = false;
    long lastCalibrationTime = 0;
    SAILS.NeedMagneticCalibrationCallback calibrationCallback = null;
    SAILS.BLEScanFailCallback bleScanFailCallback = null;
    public GPSLocation gpsLocation = null;
    public boolean locationEnabled = false;
    List<SAILS.GeoNode> pendingGeoNodes = new ArrayList();
    TracePoint.FloorHelper floorHelper = null;
    Floor defaultFloor = null;
    /**
     * When set, a floor change keeps the Wi-Fi, Kalman and heading state instead of resetting it.
     */
    boolean stableFix = false;
    /** BeaconLocator: inside a "freedom" region whose label sets the step factor. */
    boolean inFixedRegion = false;
    /** BeaconLocator: the step factor is held, so entering a region saves no factor to restore. */
    boolean factorLocked = false;
    /** A LocationSignalPlayer replay is feeding the engine. */
    boolean playbackActive = false;
    /**
     * Recomputed by updateAccessPoints. It becomes false when any retained or unseen AP is not
     * stable.
     */
    boolean apsConsistent = false;
    /**
     * Floor chosen by the latest scan; it can differ from activeFloor, whose collections the alias
     * fields use. It is null when no floor matched and useStoredFloor is off, and then scans skip
     * the filter.
     */
    Floor currentFloor = null;
    TreeSet<MagicNodeEntry> magicNodes = activeFloor.magicNodes;
    List<MagicNodeEntry> nodeList = activeFloor.nodeList;
    List<NodeLink> nodeLinks = activeFloor.nodeLinks;
    List<LocationRegion> regionList = activeFloor.regions;
    /**
     * Holds every AP met so far whose BSSID is in magicNodes. It is kept across scans so
     * updateAccessPoints reuses each AP's history, and entries are only added.
     */
    List<AccessPoint> apList = new ArrayList();
    TreeSet<AccessPoint> activeAps = activeFloor.activeAps;
    TreeSet<AccessPoint> strongAps = activeFloor.strongAps;
    List<ReferenceMap.ReferencePoint> referencePoints = activeFloor.referencePoints;
    /**
     * Divides Vincenty distances in correctedDistance unless mode 2048 is set. It follows each
     * newly chosen floor's scale while followFloor is on.
     */
    double distanceScale = activeFloor.distanceScale;
    public float defaultScale = activeFloor.defaultScale;
    int sampleSize = 19;
    double offsetX = 0.0d;
    double offsetY = 0.0d;
    float headingOffset = 0.0f;
    boolean dataLoaded = false;
    /**
     * These engines are built by field initializers, which run before the constructor body, so
     * appContext and bleController are still null while their constructors run.
     */
    TraceEngine traceEngine = new TraceEngine(this);
    boolean locationFromTarget;
    WifiEngine wifiEngine = new WifiEngine(this);
    KalmanFilter kalmanFilter = new KalmanFilter(this);
    ComplementaryEngine complementaryEngine = new ComplementaryEngine(this);
    TriLaterationEngine triLaterationEngine = new TriLaterationEngine(this);
    WifiEngine.PositionResult lastResult = null;
    private ReferenceMap.ReferencePoint nearestReference = null;
    private List<SAILS.GeoNode> geoNodeCache = null;
    private boolean autoFloor = true;
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    boolean calibrated = false;
    /**
     * Both start at Integer.MAX_VALUE, so the first real accuracy reading differs from
     * lastAccuracy and updateCalibration acts on it.
     */
    private int compassAccuracy = Integer.MAX_VALUE;
    private int lastAccuracy = Integer.MAX_VALUE;
    private float[] orientation = new float[3];
    double compassDegree;
    double calCompassDegree;
    double complementaryDegree;
    double gyroDegree;
    double traceAngle;
    double triLaterationDegree;
    boolean hasGyro = false;
    boolean hasCompass = false;
    /**
     * When false, positioning runs only while the detected floor is activeFloor, and distanceScale
     * keeps its value across floor changes.
     */
    boolean followFloor = true;
    File baseDir = null;
    File indexDir = null;
    /**
     * Makes registerReceiver and unregisterReceiver happen once per start and stop pair;
     * sendScansToFilter also requires it.
     */
    private boolean wifiReceiverRegistered = false;
    /**
     * Set by startNavigation and cleared by stopNavigation, so a repeated call to either does
     * nothing.
     */
    boolean sensorsStarted = false;
    /**
     * regionsA is passed to BeaconLocator.locate on every BLE floor decision.
     */
    ArrayList<LocationRegion> regionsA = new ArrayList<>();
    ArrayList<LocationRegion> regionsB = new ArrayList<>();
    ArrayList<LocationRegion> regionsC = new ArrayList<>();
    ArrayList<LocationRegion> regionsD = new ArrayList<>();
    ArrayList<LocationRegion> regionsE = new ArrayList<>();
    SAILS.OnBTLEPushEventListener pushListener = null;
    SAILS.OnFloorChangeListener floorListener = null;
    int requestCount = 0;
    int responseCount = 0;
    boolean sensorsRunning = false;
    SAILS.OnBLEPositionInitializeCallback initCallback = null;
    /**
     * With timeoutEnabled, startBleScanning arms timeoutTask for 5000 + startTime ms. The first
     * scan that finds a non-NaN position sets fixedOnce, fires onFixed and disarms the task.
     */
    boolean timeoutEnabled = false;
    boolean fixedOnce = false;
    long startTime = 0;
    Handler mainHandler = new Handler();
    /**
     * Runs on mainHandler when no fix arrived in time and reports onTimeOut. It then stops
     * navigation unless mode 256 or 2048 is set, in which case only the callback is told. Removing
     * its own callback clears any duplicate post.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!PositionEngine.this.fixedOnce) {
                if (PositionEngine.this.initCallback != null) {
                    PositionEngine.this.initCallback.onTimeOut();
                }
                PositionEngine.this.mainHandler.removeCallbacks(PositionEngine.this.timeoutTask);
                if (!PositionEngine.this.hasMode(256) && !PositionEngine.this.hasMode(2048)) {
                    PositionEngine.this.stopNavigation();
                }
            }
        }
    };
    BLESourceController bleController;
    /**
     * Installed by startBleScanning and removed by stopBleScanning. Fingerprint scans go to
     * onBleScan, push scans to onBeaconPush and trilateration bundles to onTriLateration.
     */
    BLESourceController.OnSourceUpdateCallback sourceCallback = new BLESourceController.OnSourceUpdateCallback() {
        @Override
        public void OnFPScanUpdated(List<SmoothedBeacon> scanData) {
            PositionEngine.this.onBleScan(scanData);
        }

        @Override
        public void OnPUSHScanUpdated(List<Beacon> scanData) {
            PositionEngine.this.onBeaconPush(scanData);
        }

        @Override
        public void OnTRIScanUpdated(List<List<SmoothedBeacon>> scanResults) {
            PositionEngine.this.onTriLateration(scanResults);
        }

        @Override
        public void OnUpdateBegin() {
        }
    };
    /**
     * Beacon that last triggered OnPush, used to suppress repeats. It is cleared when that
     * beacon's reading is older than 7000 ms or the strongest signal drops below -75.
     */
    Beacon lastPushBeacon = null;
    boolean calibrating = false;
    /**
     * Low-pass gravity direction used during calibration; each update keeps 92% of the old value
     * and adds 8% of the new one.
     */
    double smoothX = 0.0d;
    double smoothY = 0.0d;
    double smoothZ = 0.0d;
    private ScanHandler scanHandler = new ScanHandler(this);
    private WifiScanReceiver wifiReceiver = new WifiScanReceiver();
    /**
     * When debugView is set, onSensorChanged rewrites it with buildDebugReport on every sixth
     * fused update.
     */
    List<SAILS.BoundingBox2> observers = null;
    TextView debugView = null;
    private int debugCounter = 0;
    /**
     * onSensorChanged only counts the first warmupLimit + 1 events that find a complete sensor
     * set. With warmupLimit 0, the first complete set is skipped and the second is fused.
     */
    int warmupCount = 0;
    int warmupLimit = 0;
    boolean sensorsDisabled = false;
    final Context appContext;
    private WifiManager wifiManager;
    SAILS.OnLocationChangeEventListener locationListener = null;

    /**
     * Sets the static TracePoint.engine, and BeaconLocator.activity when context is an Activity,
     * so creating another engine replaces what those classes refer to.
     */
    PositionEngine(final Context context) {
        this.appContext = context;
        TracePoint.engine = this;
        this.bleController = new BLESourceController(this);
        if (this.appContext instanceof Activity) {
            BeaconLocator.activity = (Activity) context;
        }
    }

    /**
     * Builds CRLF-separated text of the heading fusion, Wi-Fi and Kalman values for debugView.
     * Most angles are rounded to whole numbers, while TotalMag and InclinationAngle are printed
     * raw. ErrorDistance and Cluster_Eps lines appear only when lastResult and wifiEngine.cluster
     * exist.
     */
    private String buildDebugReport() {
        String buf = "compassDegree:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.compassDegree)) + "\r\n" + "CalCompassDegree:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.calCompassDegree)) + "\r\n" + "complementaryDegree:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.complementaryDegree)) + "\r\n" + "gyroDegree:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.gyroDegree)) + "\r\n" + "MagCalAngle:" + Double.toString((double) Math.round(this.complementaryEngine.magCalAngle)) + "\r\n" + "TraceAngle:" + Double.toString((double) Math.round(this.traceEngine.traceAngle)) + "\r\n" + "TriLaterationWiFiDegree:" + Double.toString((double) Math.round(this.complementaryEngine.triLaterationDegree)) + "\r\n" + "gyroOmaga:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.gyroOmega)) + "\r\n" + "MagOmaga:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.magOmega)) + "\r\n" + "OmagaDifference:" + Double.toString((double) Math.round(this.complementaryEngine.fusion.omegaDifference)) + "\r\n" + "TotalMag(15~85):" + Double.toString((double) this.complementaryEngine.fusion.totalMagnetic) + "\r\n" + "InclinationAngle(5~65):" + Double.toString((double) this.complementaryEngine.fusion.inclinationAngle) + "\r\n";
        String buf2 = this.complementaryEngine.fusion.interference ? buf + "InterferenceBoolean:True\r\n" : buf + "InterferenceBoolean:False\r\n";
        String buf3 = this.complementaryEngine.outOfPhase ? buf2 + "out of phase cheek:True\r\n" : buf2 + "out of phase cheek:False\r\n";
        String buf4 = this.triLaterationEngine.triLocationEnabled ? buf3 + "enableTriLocation:True\r\n" : buf3 + "enableTriLocation:False\r\n";
        String buf5 = buf4 + "DifferentAngle:" + Double.toString((double) Math.round(this.complementaryEngine.differentAngle)) + "\r\n";
        String buf6 = this.complementaryEngine.useComplementary ? buf5 + "NowUse:Complementary\r\n" : buf5 + "NowUse:Gyro\r\n";
        String buf7 = buf6 + "CheckBoundary:" + Double.toString((double) Math.round(this.complementaryEngine.checkBoundary)) + "\r\n";
        String buf8 = buf7 + "TimeDifference:" + Double.toString((double) Math.round(this.complementaryEngine.currentTime - this.complementaryEngine.previousTime)) + "\r\n";
        String buf9 = buf8 + "GyroCalCount:" + Integer.toString(this.complementaryEngine.gyroCalCount) + "\r\n";
        String buf10 = buf9 + "WiFicount:" + Integer.toString(this.wifiEngine.getWifiCount()) + "\r\n";
        String buf11 = buf10 + "ObserveRadius:" + Double.toString(this.wifiEngine.getObserveRadius()) + "\r\n";
        String buf12 = buf11 + "DispersionCoff:" + Double.toString(this.wifiEngine.getDispersionCoefficient()) + "\r\n";
        String buf13 = buf12 + "Covariance:" + Double.toString(this.kalmanFilter.getCovariance()) + "\r\n";
        if (this.lastResult != null) {
            buf13 = buf13 + "ErrorDistance:" + Double.toString(this.lastResult.errorDistance) + "\r\n";
        }
        String buf14 = buf13 + "mSSP_Output:" + Double.toString((double) this.traceEngine.getSspOutput()) + "\r\n";
        if (this.wifiEngine.cluster != null) {
            buf14 = buf14 + "Cluster_Eps:" + Float.toString(this.wifiEngine.cluster.getRadius()) + "\r\n";
        }
        return buf14;
    }

    /**
     * Flat-earth bearing in degrees from point 1 to point 2, where 0 is north (latitude rising),
     * 90 is east and the range is -180 to 180. The longitude difference is shrunk by cos(lat2) to
     * approximate east-west distance. Example: (lng 0, lat 0) to (lng 1, lat 0) gives atan2(1, 0)
     * = 90.
     */
    static double bearingDegrees(double lng1, double lat1, double lng2, double lat2) {
        return Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(lat2)) * (lng2 - lng1), lat2 - lat1));
    }

    /**
     * Skips the element whose START_TAG (event 2) the parser is on, including all nested children.
     * It counts start and END_TAG (3) events until the depth returns to zero, which leaves the
     * parser on the matching END_TAG. Calling it on any other event throws IllegalStateException.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != 2) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case 2:
                    depth++;
                    break;
                case 3:
                    depth--;
                    break;
            }
        }
    }

    /**
     * Great-circle distance in metres on a sphere of radius 6378137, with x as longitudes and y as
     * latitudes in degrees. Example: (0, 0) to (0, 1) gives 2·asin(sin 0.5°)·6378137 ≈ 111319 m.
     */
    static double haversineDistance(double x1, double y1, double x2, double y2) {
        double Lat1 = (Math.PI * y1) / 180.0d;
        double Lat2 = (Math.PI * y2) / 180.0d;
        return Math.asin(Math.sqrt(Math.pow(Math.sin((Lat1 - Lat2) / 2.0d), 2.0d) + (Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin((((Math.PI * x1) / 180.0d) - ((Math.PI * x2) / 180.0d)) / 2.0d), 2.0d)))) * 2.0d * 6378137.0d;
    }

    // Vincenty inverse formula on the WGS-84 ellipsoid, result in metres
    static float vincentyDistance(double lng1, double lat1, double lng2, double lat2) {
        // flattening is (a - b) / a, with a and b the equatorial and polar radii. eccentricitySq
        // is the second eccentricity squared, (a² - b²) / b², which scales cos²α into u².
        double flattening = (6378137.0d - 6356752.3142d) / 6378137.0d;
        double eccentricitySq = ((6378137.0d * 6378137.0d) - (6356752.3142d * 6356752.3142d)) / (6356752.3142d * 6356752.3142d);
        // 0.017453292519943295 is π/180, which converts degrees to radians.
        double deltaLng = (0.017453292519943295d * lng2) - (0.017453292519943295d * lng1);
        // Reduced latitudes satisfy tan U = (1 - f)·tan φ.
        double reducedLat1 = Math.atan(Math.tan(0.017453292519943295d * lat1) * (1.0d - flattening));
        double reducedLat2 = Math.atan(Math.tan(0.017453292519943295d * lat2) * (1.0d - flattening));
        double cosU1 = Math.cos(reducedLat1);
        double cosU2 = Math.cos(reducedLat2);
        double sinU1 = Math.sin(reducedLat1);
        double sinU2 = Math.sin(reducedLat2);
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;
        double lambda = deltaLng;
        double deltaSigma = 0.0d;
        double sigma = 0.0d;
        double coefA = 0.0d;
        // Refines lambda, the longitude difference on the auxiliary sphere, at most 20 times. It
        // stops once the relative change is below 1e-12; otherwise the values from the last pass
        // are used.
        for (int i = 0; i < 20; i++) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double term1 = cosU2 * sinLambda;
            double term2 = (cosU1 * sinU2) - (sinU1 * cosU2 * cosLambda);
            double sinSigma = Math.sqrt((term1 * term1) + (term2 * term2));
            double cosSigma = sinU1sinU2 + (cosLambda * cosU1cosU2);
            sigma = Math.atan2(sinSigma, cosSigma);
            // sinSigma is zero for coincident points, and alpha is then taken as zero instead of
            // computing 0/0.
            double sinAlpha = sinSigma == 0.0d ? 0.0d : (cosU1cosU2 * sinLambda) / sinSigma;
            double cosSqAlpha = 1.0d - (sinAlpha * sinAlpha);
            // cosSqAlpha is zero only for lines along the equator, where cos2SM is taken as zero
            // instead of dividing by it.
            double cos2SM = cosSqAlpha == 0.0d ? 0.0d : cosSigma - ((2.0d * sinU1sinU2) / cosSqAlpha);
            double uSq = cosSqAlpha * eccentricitySq;
            // coefA and coefB are the A and B series in u², and deltaSigma is the ellipsoid
            // correction applied to sigma.
            coefA = 1.0d + ((uSq / 16384.0d) * (4096.0d + ((-768.0d + ((320.0d - (175.0d * uSq)) * uSq)) * uSq)));
            double coefB = ((uSq * (-128.0d + ((74.0d - (47.0d * uSq)) * uSq))) + 256.0d) * (uSq / 1024.0d);
            double coefC = (flattening / 16.0d) * cosSqAlpha * (((4.0d - (cosSqAlpha * 3.0d)) * flattening) + 4.0d);
            double cos2SMSq = cos2SM * cos2SM;
            deltaSigma = (((((-1.0d + (2.0d * cos2SMSq)) * cosSigma) - (((cos2SMSq * 4.0d) + -3.0d) * ((coefB / 6.0d) * cos2SM * (-3.0d + (4.0d * sinSigma * sinSigma))))) * (coefB / 4.0d)) + cos2SM) * (coefB * sinSigma);
            double nextLambda = deltaLng + ((((cos2SM + (cosSigma * coefC * (-1.0d + (2.0d * cos2SM * cos2SM)))) * (sinSigma * coefC)) + sigma) * (sinAlpha * ((1.0d - coefC) * flattening)));
            // For two points on one meridian, nextLambda is 0 and this ratio is NaN. NaN compares
            // false, so all 20 passes run with lambda fixed at 0 and give the same result as one
            // pass; identical points come out as 0 m.
            if (Math.abs((nextLambda - lambda) / nextLambda) < 1.0E-12d) {
                break;
            }
            lambda = nextLambda;
        }
        // The distance is s = b·A·(σ - Δσ), returned as float metres.
        return (float) ((sigma - deltaSigma) * (coefA * 6356752.3142d));
    }

    /**
     * Asks WifiFloorMatcher which floor the scan belongs to. On a change it notifies floorListener
     * and loads the floor synchronously if needed, printing any load exception. It adopts the
     * floor's distance scale when followFloor is on and resets Wi-Fi, Kalman and heading state
     * unless stableFix is set. A scan with no match sets currentFloor to defaultFloor or null.
     */
    private WifiFloorMatcher.WifiFloorResult applyWifiFloor(List<ScanResult> results) {
        this.floorResult = WifiFloorMatcher.match(this.buildingData, results);
        if (this.floorResult.found) {
            // Reference comparison: getting back the same Floor object means no change, so no
            // notification and no reset.
            if (this.currentFloor != this.floorResult.floor) {
                this.currentFloor = this.floorResult.floor;
                if (this.floorListener != null) {
                    this.floorListener.onFloorChanged(this.currentFloor.name);
                }
                if (!this.currentFloor.isLoaded()) {
                    try {
                        this.currentFloor.load((Handler) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (this.followFloor) {
                    this.distanceScale = this.currentFloor.distanceScale;
                }
                if (!this.stableFix) {
                    this.wifiEngine.reset();
                    this.kalmanFilter.reset();
                    this.complementaryEngine.reset();
                }
            }
        } else if (this.useStoredFloor) {
            this.currentFloor = this.defaultFloor;
        } else {
            this.currentFloor = null;
        }
        return this.floorResult;
    }

    /**
     * BLE counterpart of applyWifiFloor, using BeaconLocator.locate with regionsA. On a floor
     * change without stableFix, it resets the BLE source and seeds the Kalman position from
     * geoNodes instead of resetting it. Only when no node matches the new floor are the Wi-Fi
     * engine and Kalman filter reset.
     */
    private BeaconLocator.LocateResult applyBleFloor(List<SmoothedBeacon> sortedScan) {
        this.fingerprintResult = BeaconLocator.locate(this.buildingData, sortedScan, this.regionsA);
        if (this.fingerprintResult.valid) {
            if (this.currentFloor != this.fingerprintResult.floor) {
                this.currentFloor = this.fingerprintResult.floor;
                if (this.floorListener != null) {
                    this.floorListener.onFloorChanged(this.currentFloor.name);
                }
                if (!this.currentFloor.isLoaded()) {
                    try {
                        this.currentFloor.load((Handler) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (this.followFloor) {
                    this.distanceScale = this.currentFloor.distanceScale;
                }
                if (!this.stableFix) {
                    this.bleController.reset();
                    boolean foundNode = false;
                    if (this.geoNodes != null) {
                        int i = 0;
                        while (true) {
                            if (i >= this.geoNodes.size()) {
                                break;
                            }
                            if (this.geoNodes.get(i).floornumber == this.currentFloor.number) {
                                foundNode = true;
                                SAILS.GeoNode geo = this.geoNodes.get(i);
                                // Uses the node after the match whenever the match is not the last
                                // entry. Example: for nodes on floors [1, 2, 2] and new floor 2,
                                // index 1 matches and the node at index 2 seeds the position.
                                if (i < this.geoNodes.size() - 1) {
                                    geo = this.geoNodes.get(i + 1);
                                }
                                this.kalmanFilter.setPosition(geo.latitude, geo.longitude);
                                this.wifiEngine.restart();
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    if (!foundNode) {
                        this.wifiEngine.reset();
                        this.kalmanFilter.reset();
                    }
                }
            }
        } else if (this.useStoredFloor) {
            this.currentFloor = this.defaultFloor;
        } else {
            this.currentFloor = null;
        }
        return this.fingerprintResult;
    }

    /**
     * Sends scans to the Kalman filter only when all of these hold: a floor is chosen, the
     * receiver is registered, the floor's data is loaded and has positioning data, and either
     * followFloor is on or the floor is activeFloor. Each scan is cut to its top 20 entries by the
     * floor's wifiFilter, and all groups go in one updateWifi call.
     */
    private void sendScansToFilter(List<List<ScanResult>> scans) {
        if (this.currentFloor != null && this.wifiReceiverRegistered && this.currentFloor.isLoaded() && this.currentFloor.hasPositioningData() && (this.followFloor || this.activeFloor == this.currentFloor)) {
            List<List<ScanResult>> groups = new ArrayList<>();
            for (List<ScanResult> raw : scans) {
                groups.add(this.currentFloor.wifiFilter.filterTop(raw, 20));
            }
            this.kalmanFilter.updateWifi(groups);
        }
    }

    /**
     * Returns the Kalman filter's angleWeight, the same value setAngleWeight writes.
     */
    float getScanInterval() {
        return this.kalmanFilter.angleWeight;
    }

    /**
     * Stops the scan loop first so no further scan is requested, then unregisters the receiver
     * only if it is registered; a second call just stops the handler again.
     */
    void stopWifiScanning() {
        this.scanHandler.stop();
        if (this.wifiReceiverRegistered) {
            this.appContext.unregisterReceiver(this.wifiReceiver);
            this.wifiReceiverRegistered = false;
        }
    }

    /**
     * Registers for SCAN_RESULTS broadcasts once. The receiver's reset then clears its histories,
     * restarts the scan loop with no delay and resets the Wi-Fi engine.
     */
    void startWifiScanning() {
        if (!this.wifiReceiverRegistered) {
            this.wifiReceiverRegistered = true;
            this.appContext.registerReceiver(this.wifiReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
            this.wifiReceiver.reset();
        }
    }

    /**
     * Stops the controller, detaches sourceCallback and disarms the first-fix timeout when
     * timeouts are enabled.
     */
    void stopBleScanning() {
        this.bleController.stop();
        this.bleController.setCallback((BLESourceController.OnSourceUpdateCallback) null);
        if (this.timeoutEnabled) {
            this.mainHandler.removeCallbacks(this.timeoutTask);
        }
    }

    /**
     * Starts the BLE controller, attaches sourceCallback and resets the Wi-Fi engine. With
     * timeoutEnabled and any of modes 16, 32, 64 or 128, it clears fixedOnce, reports onStart and
     * re-arms timeoutTask for 5000 + startTime ms. Mode 256 alone never arms the timeout.
     */
    void startBleScanning() {
        this.bleController.start();
        this.bleController.setCallback(this.sourceCallback);
        this.wifiEngine.reset();
        if ((hasMode(32) || hasMode(16) || hasMode(128) || hasMode(64)) && this.timeoutEnabled) {
            this.fixedOnce = false;
            if (this.initCallback != null) {
                this.initCallback.onStart();
            }
            this.mainHandler.removeCallbacks(this.timeoutTask);
            this.mainHandler.postDelayed(this.timeoutTask, 5000 + this.startTime);
        }
    }

    void stopTracing() {
        this.traceEngine.stop();
    }

    void startTracing() {
        this.traceEngine.start(100);
    }

    boolean isTraceActive() {
        return this.traceEngine.isActive();
    }

    /**
     * Drives calibrationCallback from compassAccuracy and does nothing without that callback. It
     * waits out the pause after calibrationPending and updates the tilt buckets while calibrating.
     * On each change of accuracy it either finishes calibration (accuracy 2 or more) or starts it
     * (below 2) with a fresh bucket array.
     */
    void updateCalibration() {
        if (this.calibrationCallback != null) {
            if (this.calibrationPending) {
                long waited = System.currentTimeMillis() - this.lastCalibrationTime;
                if (waited < 180000) {
                    return;
                }
                // Once the pause is over, a new one starts, and lastAccuracy is forced to differ
                // so the current accuracy is re-evaluated below.
                this.lastCalibrationTime = System.currentTimeMillis();
                this.calibrationPending = false;
                this.calibrating = false;
                this.lastAccuracy = Integer.MAX_VALUE;
            }
            // The accelerometer vector is divided by its length, x is negated, and the result is
            // low-pass filtered into the smoothed direction of gravity in device axes.
            if (this.calibrating && this.accelValues != null) {
                double aux = Math.pow((this.accelValues[0] * this.accelValues[0]) + (this.accelValues[1] * this.accelValues[1]) + (this.accelValues[2] * this.accelValues[2]), 0.5d);
                this.smoothX = (this.smoothX * 0.92d) + (((-this.accelValues[0]) / aux) * 0.08d);
                this.smoothY = (this.smoothY * 0.92d) + ((this.accelValues[1] / aux) * 0.08d);
                this.smoothZ = ((this.accelValues[2] / aux) * 0.08d) + (this.smoothZ * 0.92d);
                // angle is the tilt direction, from -180 to 180 degrees. angle2 is the lean from
                // flat: 0 when lying flat and 90 when upright, from the horizontal part against
                // |z|.
                double vx = Math.atan2(this.smoothY, this.smoothX);
                double angle = 180.0d * (vx / 3.141592653589793d);
                double norm = Math.pow((this.smoothX * this.smoothX) + (this.smoothY * this.smoothY), 0.5d);
                double angle2 = 180.0d * (Math.atan2(norm, Math.abs(this.smoothZ)) / 3.141592653589793d);
                // Maps the direction to a bucket from 0 to 359 and clamps it to 1..358, so the
                // neighbours at position - 1 and position + 1 stay inside the array. Example:
                // angle -179.6 floors to -180, which gives 0 and is clamped to 1, marking buckets
                // 0, 1 and 2.
                int position = ((int) Math.floor(angle)) + 180;
                if (position > 358) {
                    position = 358;
                }
                if (position < 1) {
                    position = 1;
                }
                // A lean past 20 degrees marks unvisited buckets as 1, and a lean past 45 always
                // writes 2, so a bucket only rises from 0 to 1 to 2.
                if (angle2 > 20.0d && this.calibrationBuckets[position].intValue() == 0) {
                    this.calibrationBuckets[position] = 1;
                    this.calibrationBuckets[position + 1] = 1;
                    this.calibrationBuckets[position - 1] = 1;
                }
                if (angle2 > 45.0d) {
                    this.calibrationBuckets[position] = 2;
                    this.calibrationBuckets[position + 1] = 2;
                    this.calibrationBuckets[position - 1] = 2;
                }
                // Arrays.asList is backed by the array itself, so the list passed to the callback
                // shows later bucket changes.
                this.calibrationCallback.onCalibrationTiltAngleUpdated((float) angle, (float) angle2, Arrays.asList(this.calibrationBuckets), this.compassAccuracy);
            }
            // Acts only on a change of accuracy, so a steady low reading does not restart
            // calibration or clear the buckets.
            if (this.compassAccuracy != this.lastAccuracy) {
                this.lastAccuracy = this.compassAccuracy;
                if (this.calibrating && this.compassAccuracy >= 2) {
                    this.calibrating = false;
                    this.complementaryEngine.reset();
                    this.calibrationCallback.onFinishCalibration();
                }
                if (this.compassAccuracy < 2 && !this.calibrating) {
                    this.calibrating = true;
                    this.calibrationBuckets = new Integer[360];
                    for (int i = 0; i < 360; i++) {
                        this.calibrationBuckets[i] = 0;
                    }
                    this.calibrationCallback.onNeedCalibration(this.compassAccuracy);
                }
            }
        }
    }

    /**
     * Scans the active floor's reference points for the one closest to the Kalman position by
     * Vincenty distance. It returns null for an empty list, and also for a NaN position, because
     * every NaN comparison fails.
     */
    ReferenceMap.ReferencePoint findNearestReference() {
        ReferenceMap.ReferencePoint best = null;
        double x = getCurrentX();
        double y = getCurrentY();
        double bestDist = Double.MAX_VALUE;
        for (ReferenceMap.ReferencePoint rp : this.referencePoints) {
            double dist = vincentyDistance(x, y, rp.getLongitude(), rp.getLatitude());
            if (dist < bestDist) {
                bestDist = dist;
                best = rp;
            }
        }
        return best;
    }

    int getActiveApCount() {
        return this.activeAps.size();
    }

    int getStrongApCount() {
        return this.strongAps.size();
    }

    /**
     * True when no accelerometer reading exists yet or the x-axis acceleration is within ±2 m/s²;
     * the other axes are not checked.
     */
    boolean isStable() {
        return this.accelValues == null || !(Math.abs(this.accelValues[0]) > 2.0d);
    }

    /**
     * Keeps beaconList sorted by Beacon.IdentityComparator. It returns the stored beacon equal to
     * the argument, or inserts the argument at its sorted place and returns it. The list must
     * already be sorted with that comparator.
     */
    Beacon findOrInsertBeacon(Beacon beacon) {
        int idx = Collections.binarySearch(this.beaconList, beacon, new Beacon.IdentityComparator());
        if (idx >= 0) {
            return this.beaconList.get(idx);
        }
        if (idx < 0) {
            // binarySearch returns -(insertion point) - 1 on a miss, so idx -3 inserts at index 2.
            this.beaconList.add((-idx) - 1, beacon);
            return beacon;
        }
        return beacon;
    }

    /**
     * Looks at the first region in list order that has level 10 or more and this exact label. If
     * that region has no pathSegments the result is null, and later regions with the same label
     * are not tried.
     */
    LocationRegion findRegionByLabel(String label) {
        for (LocationRegion loc : this.regionList) {
            if (loc.level >= 10 && loc.label.equals(label)) {
                if (loc.pathSegments == null) {
                    return null;
                }
                return loc;
            }
        }
        return null;
    }

    /**
     * Same find-or-insert as findOrInsertBeacon, but on nodeLinks using NodeLink's natural
     * ordering.
     */
    NodeLink findOrInsertNode(NodeLink nd) {
        int idx = Collections.binarySearch(this.nodeLinks, nd);
        if (idx >= 0) {
            return this.nodeLinks.get(idx);
        }
        if (idx < 0) {
            this.nodeLinks.add((-idx) - 1, nd);
            return nd;
        }
        return nd;
    }

    /**
     * Re-points every alias field, both scales and both directories at buildingData.currentFloor,
     * then resets the heading engine. It must run after buildingData or its current floor changes.
     */
    void loadCurrentFloorData() {
        this.activeFloor = this.buildingData.currentFloor;
        this.magicNodes = this.activeFloor.magicNodes;
        this.nodeList = this.activeFloor.nodeList;
        this.nodeLinks = this.activeFloor.nodeLinks;
        this.beaconList = this.activeFloor.beacons;
        this.regionList = this.activeFloor.regions;
        this.activeAps = this.activeFloor.activeAps;
        this.strongAps = this.activeFloor.strongAps;
        this.referencePoints = this.activeFloor.referencePoints;
        this.distanceScale = this.activeFloor.distanceScale;
        this.defaultScale = this.activeFloor.defaultScale;
        this.indexDir = this.activeFloor.indexDir;
        this.baseDir = this.activeFloor.baseDir;
        this.complementaryEngine.reset();
    }

    /**
     * Also writes the scale into activeFloor, so it returns when loadCurrentFloorData reselects
     * that floor.
     */
    void setDistanceScale(double scale) {
        this.distanceScale = scale;
        this.activeFloor.distanceScale = this.distanceScale;
    }

    void setHeadingOffset(float offset) {
        this.headingOffset = offset;
    }

    void feedTraceSample(float a, float b, float c) {
        this.traceEngine.addSample(a, b, c);
    }

    void addMagicNode(MagicNodeEntry mn) {
        this.magicNodes.add(mn);
    }

    /**
     * Inserts each node not yet present and keeps nodeLinks sorted. When an equal node already
     * exists, the stored one stays and the new one is dropped.
     */
    void addNodes(List<NodeLink> nodes) {
        for (NodeLink nd : nodes) {
            int idx = Collections.binarySearch(this.nodeLinks, nd);
            if (idx < 0) {
                this.nodeLinks.add((-idx) - 1, nd);
            }
        }
    }

    /**
     * True only when every bit of mode is set. Example: flags 40 (32 + 8) pass hasMode(32) and
     * hasMode(8) but fail hasMode(48), since 40 & 48 is 32.
     */
    public boolean hasMode(int mode) {
        return (this.modeFlags & mode) == mode;
    }

    /**
     * Reads index.xml from dir into a fresh IndoorMap. A building element needs an id other than
     * "0" and a name, otherwise the method returns false. A read element of type floorlist loads
     * floors from dir. dataLoaded becomes true only after the whole file is parsed, and the
     * finally block closes the stream on every exit.
     */
    boolean loadBuilding(File dir) throws IOException, XmlPullParserException {
        this.dataLoaded = false;
        this.buildingData = new IndoorMap("0", "Initialize");
        this.buildingData.dataDir = dir;
        this.floorResult = null;
        this.fingerprintResult = null;
        if (!dir.isDirectory() || !dir.canRead()) {
            return false;
        }
        File index = new File(dir, "index.xml");
        if (!index.exists()) {
            return false;
        }
        FileInputStream is = new FileInputStream(index);
        try {
        Reader r = new InputStreamReader(is);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(r);
        // nextTag moves to the root start tag, and require throws XmlPullParserException unless it
        // is sailsbuilding in the empty namespace.
        parser.nextTag();
        parser.require(2, "", "sailsbuilding");
        // Walks the root's direct children until the root's END_TAG. Each child is handled or
        // skipped whole, so nested end tags never end the loop early.
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                String tag = parser.getName();
                if (tag.equals("building")) {
                    String id = "0";
                    String name = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("id")) {
                            id = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("name")) {
                            name = parser.getAttributeValue(i);
                        }
                    }
                    if (id.equals("0") || name == null) {
                        return false;
                    }
                    this.buildingData.id = id;
                    this.buildingData.name = name;
                } else if (tag.equals("read")) {
                    if (this.buildingData == null) {
                        throw new IOException();
                    }
                    String type = null;
                    for (int i2 = 0; i2 < parser.getAttributeCount(); i2++) {
                        if (parser.getAttributeName(i2).equals("filepath")) {
                            parser.getAttributeValue(i2);
                        } else if (parser.getAttributeName(i2).equals("type")) {
                            type = parser.getAttributeValue(i2);
                        }
                    }
                    if (type.equals("floorlist")) {
                        this.buildingData.loadFloors(dir);
                    }
                    // Moves past the read element; such an element must have no child elements, so
                    // its END_TAG is the next tag.
                    parser.nextTag();
                } else {
                    skipElement(parser);
                }
            }
        }
        this.dataLoaded = true;
        return true;
        } finally {
            is.close();
        }
    }

    /**
     * Stores offsetX only and leaves the mode flags alone; setMode(int) is the overload that sets
     * them.
     */
    void setMode(double centerLongitude) {
        this.offsetX = centerLongitude;
    }

    void setFilterAlpha(float alpha) {
        this.kalmanFilter.alpha = alpha;
    }

    /**
     * Replaces every flag at once and builds a new PositionModule. startNavigation chooses what to
     * start from the flags in effect when it runs.
     */
    void setMode(int mode) {
        this.modeFlags = mode;
        this.positionModule = new PositionModule(mode);
    }

    /**
     * Inserts each beacon not already present by IdentityComparator, keeping beaconList sorted;
     * duplicates are dropped.
     */
    void addBeacons(List<Beacon> beacons) {
        for (Beacon beacon : beacons) {
            int index = Collections.binarySearch(this.beaconList, beacon, new Beacon.IdentityComparator());
            if (index < 0) {
                this.beaconList.add((-index) - 1, beacon);
            }
        }
    }

    public boolean isGyroMode() {
        return !this.complementaryEngine.useComplementary;
    }

    /**
     * Parses beaconlist.xml, whose root must be osm, and sorts each node beacon into
     * fingerprintBeacons, pushBeacons or neither. linkBeaconsToRegions then ties push beacons to
     * their regions. It returns false when dir is unreadable or the file is missing, and parse
     * errors propagate after the stream is closed.
     */
    boolean loadBeaconList(File dir) throws IOException, XmlPullParserException {
        this.buildingData.dataDir = dir;
        this.floorResult = null;
        this.fingerprintResult = null;
        if (!dir.isDirectory() || !dir.canRead()) {
            return false;
        }
        boolean success = false;
        File beaconlist = new File(dir, "beaconlist.xml");
        if (beaconlist.exists()) {
            InputStream is = new FileInputStream(beaconlist);
            try {
            Reader r = new InputStreamReader(is);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(r);
            parser.nextTag();
            parser.require(2, "", "osm");
            while (parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    String tag = parser.getName();
                    if (tag.equals("node")) {
                        Beacon beacon = this.buildingData.parseBeacon(parser);
                        if (beacon != null) {
                            // Type 3 goes into both lists.
                            if (beacon.beaconType == 1 || beacon.beaconType == 3) {
                                this.buildingData.fingerprintBeacons.add(beacon);
                            }
                            if (beacon.beaconType == 2 || beacon.beaconType == 3) {
                                this.buildingData.pushBeacons.add(beacon);
                            }
                        }
                    } else {
                        skipElement(parser);
                    }
                }
            }
            // Sorted here because onBeaconPush binary-searches pushBeacons with
            // IdentityComparator.
            Collections.sort(this.buildingData.fingerprintBeacons, new Beacon.FingerprintComparator());
            Collections.sort(this.buildingData.pushBeacons, new Beacon.IdentityComparator());
            linkBeaconsToRegions();
            success = true;
            } finally {
                is.close();
            }
        }
        return success;
    }

    WifiFloorMatcher.WifiFloorResult getFloorResult() {
        return this.floorResult;
    }

    void setOffsetY(double offset) {
        this.offsetY = offset;
    }

    void setFilterBeta(float beta) {
        this.kalmanFilter.beta = beta;
    }

    void setBaseDir(File baseDir) {
        this.buildingData.dataDir = baseDir;
    }

    /**
     * Decides whether a scan fires a push event. Beacons older than 7000 ms are dropped and clear
     * lastPushBeacon if they were it; fresh ones found in pushBeacons are ranked with
     * RssiComparator. Only the first in that order is judged. At -68 or stronger, with regions or
     * push content, it fires OnPush; below -75 it fires OnNothingPush.
     */
    void onBeaconPush(List<Beacon> scanData) {
        List<Beacon> pushedBeaconList = new ArrayList<>();
        for (Beacon beacon : scanData) {
            if (System.currentTimeMillis() - beacon.timestamp > 7000) {
                if (this.lastPushBeacon != null && beacon.mac.equals(this.lastPushBeacon.mac)) {
                    this.lastPushBeacon = null;
                }
            } else {
                int index = Collections.binarySearch(this.buildingData.pushBeacons, beacon, new Beacon.IdentityComparator());
                if (index >= 0) {
                    // Builds the ranked list by insertion; a beacon that compares equal to one
                    // already listed is left out.
                    int index2 = Collections.binarySearch(pushedBeaconList, beacon, new Beacon.RssiComparator());
                    if (index2 < 0) {
                        pushedBeaconList.add((-index2) - 1, beacon);
                    }
                }
            }
        }
        if (!pushedBeaconList.isEmpty()) {
            Beacon beacon2 = pushedBeaconList.get(0);
            if (beacon2.rssi >= -68.0d) {
                int index3 = Collections.binarySearch(this.buildingData.pushBeacons, beacon2, new Beacon.IdentityComparator());
                if (index3 >= 0) {
                    Beacon beacon3 = this.buildingData.pushBeacons.get(index3);
                    if (beacon3.locationRegions.size() > 0 || beacon3.store_link != null || beacon3.push_link != null || beacon3.push_name != null) {
                        if (this.lastPushBeacon != null && beacon2.mac.equals(this.lastPushBeacon.mac)) {
                            // A repeat of the same beacon fires again only when its timestamp is
                            // more than beaconTimeoutMs past the stored one. Example: with 60000
                            // and a first push at t, a reading at t + 61000 fires and one at t +
                            // 30000 does not.
                            if (beacon2.mac.equals(this.lastPushBeacon.mac) && beacon2.timestamp - this.lastPushBeacon.timestamp > beaconTimeoutMs) {
                                this.lastPushBeacon = beacon2;
                                if (this.pushListener != null) {
                                    this.pushListener.OnPush(beacon3);
                                }
                            }
                        } else {
                            this.lastPushBeacon = beacon2;
                            if (this.pushListener != null) {
                                this.pushListener.OnPush(beacon3);
                            }
                        }
                    }
                } else {
                    this.lastPushBeacon = null;
                }
            }
            // Works with the -68 threshold above: a beacon moving between -70 and -67 does not
            // fire again, but one that drops below -75 and then returns fires at once.
            if (beacon2.rssi < -75.0d) {
                this.lastPushBeacon = null;
                if (this.pushListener != null) {
                    this.pushListener.OnNothingPush();
                }
            }
        }
    }

    /**
     * Points the alias lists and activeFloor at the floor whose id equals the boxed floornumber.
     * Unlike loadCurrentFloorData, it leaves activeAps, strongAps, both scales and both
     * directories on the previous floor; it returns false and changes nothing when no floor
     * matches.
     */
    boolean selectFloor(int floornumber) {
        for (Floor fl : this.buildingData.floors) {
            if (fl.id.equals(Integer.valueOf(floornumber))) {
                this.nodeLinks = fl.nodeLinks;
                this.beaconList = fl.beacons;
                this.magicNodes = fl.magicNodes;
                this.referencePoints = fl.referencePoints;
                this.regionList = fl.regions;
                this.activeFloor = fl;
                return true;
            }
        }
        return false;
    }

    /**
     * Vincenty metres divided by distanceScale, except in mode 2048, which returns raw metres.
     * Example: 20 m with scale 2.0 gives 10.
     */
    double correctedDistance(double lng1, double lat1, double lng2, double lat2) {
        double distance2 = (double) vincentyDistance(lng1, lat1, lng2, lat2);
        if (!hasMode(2048)) {
            return distance2 / this.distanceScale;
        }
        return distance2;
    }

    BeaconLocator.LocateResult getFingerprintResult() {
        return this.fingerprintResult;
    }

    void setAngleWeight(float weight) {
        this.kalmanFilter.angleWeight = weight;
    }

    void setSampleSize(int size) {
        this.sampleSize = size;
    }

    /**
     * Turns the trilateration floor estimate into a LocateResult, holding the floor's index in
     * buildingData.floors and 10.0f when found. It reports the first fix when due, then passes the
     * bundles to triLaterationEngine.update. currentFloor is not changed here.
     */
    public void onTriLateration(List<List<SmoothedBeacon>> scanBundles) {
        Floor nearestFloor = this.triLaterationEngine.estimateFloor(scanBundles);
        int floorIndex = 0;
        Iterator<Floor> it = this.buildingData.floors.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next() == nearestFloor) {
                break;
            } else {
                floorIndex++;
            }
        }
        // floorIndex equals the list size when the loop ran out without finding nearestFloor,
        // which also covers a null estimate.
        if (floorIndex == this.buildingData.floors.size()) {
            this.fingerprintResult = new BeaconLocator.LocateResult(0, null, 0.0f, false);
        } else {
            this.fingerprintResult = new BeaconLocator.LocateResult(floorIndex, nearestFloor, 10.0f, true);
        }
        // Checks the Kalman position as it stands before this bundle is applied.
        if (!Double.isNaN(getCurrentX()) && !Double.isNaN(getCurrentY()) && !this.fixedOnce && this.timeoutEnabled) {
            if (this.initCallback != null) {
                this.initCallback.onFixed();
            }
            this.mainHandler.removeCallbacks(this.timeoutTask);
            this.fixedOnce = true;
        }
        this.triLaterationEngine.update(scanBundles);
    }

    /**
     * For each push beacon, every region on the beacon's own floor that contains its coordinates
     * records the beacon and joins the beacon's region list. A region containing several beacons
     * keeps the last one linked. Each push beacon's floor must be set.
     */
    void linkBeaconsToRegions() {
        for (Beacon b : this.buildingData.pushBeacons) {
            for (LocationRegion loc : b.floor.regions) {
                if (loc.isInRegion(b.longitude, b.latitude)) {
                    loc.beacon = b;
                    b.locationRegions.add(loc);
                }
            }
        }
    }

    /**
     * Main BLE fingerprint path. It decides the floor, which may reset estimators, and returns
     * when that floor is unusable under the same tests as sendScansToFilter without the receiver
     * check. Otherwise it reports the first fix and gives the Kalman filter the floor bleFilter's
     * top 40 beacons.
     */
    public void onBleScan(List<SmoothedBeacon> sortedScan) {
        this.fingerprintResult = applyBleFloor(sortedScan);
        if (this.currentFloor == null || !this.currentFloor.isLoaded() || !this.currentFloor.hasPositioningData() || (!this.followFloor && this.activeFloor != this.currentFloor)) {
            return;
        }
        if (!Double.isNaN(getCurrentX()) && !Double.isNaN(getCurrentY()) && !this.fixedOnce && this.timeoutEnabled) {
            if (this.initCallback != null) {
                this.initCallback.onFixed();
            }
            this.mainHandler.removeCallbacks(this.timeoutTask);
            this.fixedOnce = true;
        }
        this.kalmanFilter.updateBle(this.currentFloor.bleFilter.filterTop(sortedScan, 40));
    }

    /**
     * One-shot position from a BLE scan that does not feed the Kalman filter here. After the floor
     * decision it orders the top 40 beacons by distance and runs wifiEngine.locate on them. The
     * result is wrapped with floor name, floor number and the current time. Unlike onBleScan, it
     * ignores followFloor.
     */
    LocationData getLocationData(List<SmoothedBeacon> sortedScan) {
        this.fingerprintResult = applyBleFloor(sortedScan);
        if (this.currentFloor != null && this.currentFloor.isLoaded() && this.currentFloor.hasPositioningData()) {
            List<SmoothedBeacon> beaconList2 = this.currentFloor.bleFilter.filterTop(sortedScan, 40);
            List<Beacon> sortedBeaconList = new ArrayList<>();
            List<Double> distanceList = new ArrayList<>();
            for (SmoothedBeacon s : beaconList2) {
                // Inserts by distance using KalmanFilter.DistanceComparator and puts the beacon at
                // the same index, so both lists stay parallel. A beacon whose distance compares
                // equal to one already present is dropped.
                int index = Collections.binarySearch(distanceList, Double.valueOf(s.getDistance()), new KalmanFilter.DistanceComparator());
                if (index < 0) {
                    distanceList.add((-index) - 1, Double.valueOf(s.getDistance()));
                    sortedBeaconList.add((-index) - 1, s.beacon);
                }
            }
            WifiEngine.PositionResult result = this.wifiEngine.locate(sortedBeaconList, distanceList);
            // A zero coordinate counts as no result, so a position exactly on the equator or the
            // prime meridian is also returned as null.
            if (Double.isNaN(result.latitude) || Double.isNaN(result.longitude) || result.latitude == 0.0d || result.longitude == 0.0d) {
                return null;
            }
            LocationData locationData = new LocationData();
            locationData.floorName = this.currentFloor.name;
            locationData.floorNumber = this.currentFloor.number;
            locationData.longitude = result.longitude;
            locationData.latitude = result.latitude;
            locationData.timestamp = System.currentTimeMillis();
            return locationData;
        }
        return null;
    }

    boolean allResponded() {
        return this.responseCount == this.requestCount;
    }

    double getWifiRadius() {
        return this.wifiEngine.getObserveRadius();
    }

    void forwardBleScan(List<SmoothedBeacon> sortedScan) {
        onBleScan(sortedScan);
    }

    /**
     * Null whenever the Wi-Fi scan loop is stopped, even if a result was computed earlier.
     */
    WifiEngine.PositionResult getLastResult() {
        if (!this.scanHandler.running) {
            return null;
        }
        return this.lastResult;
    }

    /**
     * Rebuilds activeAps and strongAps from one Wi-Fi scan. Each BSSID is matched to an AP in
     * apList or, failing that, to a magicNodes entry, which creates and keeps a new AccessPoint;
     * unknown BSSIDs are ignored. Every AP then refreshes and joins activeAps if seen or retained,
     * and strongAps if strong.
     */
    void updateAccessPoints(List<ScanResult> scanData) {
        // These sets belong to the active floor, so clearing them also empties what the floor
        // holds.
        this.activeAps.clear();
        this.strongAps.clear();
        for (AccessPoint ap : this.apList) {
            ap.reset();
        }
        AccessPoint access_point = null;
        for (ScanResult parsed : scanData) {
            boolean found = false;
            Iterator<AccessPoint> it2 = this.apList.iterator();
            while (true) {
                if (it2.hasNext()) {
                    AccessPoint node = it2.next();
                    // A null entry ends this search as if no AP matched, and entries after it are
                    // not compared.
                    if (node == null) {
                        break;
                    } else if (parsed.BSSID.equals(node.getBssid())) {
                        found = true;
                        access_point = node;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!found) {
                Iterator<MagicNodeEntry> it3 = this.magicNodes.iterator();
                while (true) {
                    if (it3.hasNext()) {
                        MagicNodeEntry tmp_p = it3.next();
                        if (parsed.BSSID.equals(tmp_p.bssid)) {
                            access_point = new AccessPoint(tmp_p);
                            this.apList.add(access_point);
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (found) {
                access_point.update(parsed.level, parsed.SSID);
                access_point.seen = true;
            }
        }
        // With an empty apList, apsConsistent keeps its previous value because neither this nor
        // the loop below changes it.
        if (this.apList.size() >= 1) {
            this.apsConsistent = true;
        }
        for (AccessPoint access_point2 : this.apList) {
            access_point2.refresh();
            if ((access_point2.retained || !access_point2.seen) && !access_point2.stable) {
                this.apsConsistent = false;
            }
            if (access_point2.seen || access_point2.retained) {
                this.activeAps.add(access_point2);
            }
            if (access_point2.strong) {
                this.strongAps.add(access_point2);
            }
        }
    }

    double getDistanceScale() {
        return this.distanceScale;
    }

    int getSampleSize() {
        return this.sampleSize;
    }

    double getOffsetX() {
        return this.offsetX;
    }

    double getOffsetY() {
        return this.offsetY;
    }

    float getHeadingOffset() {
        return this.headingOffset;
    }

    /**
     * Sets the heading engine's magCalAngle from the nearest path point, and locationFromTarget
     * tells whether one was used. Mode 2048 zeroes the angle and sets the flag at once. With
     * tracing active, the nearest non-excluded trace point by corrected distance is used;
     * otherwise the Wi-Fi engine's points are searched without the exclusion check.
     */
    void updateTarget() {
        TracePoint nearest_p = null;
        if (hasMode(2048)) {
            this.complementaryEngine.magCalAngle = 0.0d;
            this.locationFromTarget = true;
            return;
        }
        // 100000 is the starting best distance, so points farther than that are never chosen.
        double distance = 100000.0d;
        this.locationFromTarget = false;
        if (this.traceEngine.isActive()) {
            if (this.traceEngine.points != null) {
                for (TracePoint p : this.traceEngine.points) {
                    double tmp_dis = correctedDistance(getCurrentX(), getCurrentY(), p.longitude, p.latitude);
                    if (tmp_dis < distance && !p.excluded) {
                        distance = tmp_dis;
                        nearest_p = p;
                    }
                }
                if (nearest_p != null) {
                    this.complementaryEngine.magCalAngle = nearest_p.angle;
                    this.locationFromTarget = true;
                }
                double lng1 = this.traceEngine.points.get(0).longitude;
                double lat1 = this.traceEngine.points.get(0).latitude;
                double lng2 = this.traceEngine.points.get(this.traceEngine.points.size() - 1).longitude;
                double lat2 = this.traceEngine.points.get(this.traceEngine.points.size() - 1).latitude;
                // path_l is half the start-to-end distance, rounded. Example: ends 25 apart give
                // round(12.5) = 13, which is above 10, so standing within 2 of either end stops
                // tracking and sets errorDistance to 3000; ends 20 apart give 10, and the check is
                // skipped.
                long path_l = Math.round(correctedDistance(lng1, lat1, lng2, lat2) / 2.0d);
                if (path_l > 10) {
                    double tmp_dis2 = correctedDistance(getCurrentX(), getCurrentY(), lng1, lat1);
                    if (tmp_dis2 < 2.0d) {
                        this.traceEngine.tracking = false;
                        if (this.lastResult != null) {
                            this.lastResult.errorDistance = 3000.0d;
                        }
                    } else {
                        double tmp_dis3 = correctedDistance(getCurrentX(), getCurrentY(), lng2, lat2);
                        if (tmp_dis3 < 2.0d) {
                            this.traceEngine.tracking = false;
                            if (this.lastResult != null) {
                                this.lastResult.errorDistance = 3000.0d;
                            }
                        }
                    }
                }
            }
        } else if (this.wifiEngine.points != null) {
            for (TracePoint p2 : this.wifiEngine.points) {
                double tmp_dis4 = correctedDistance(getCurrentX(), getCurrentY(), p2.longitude, p2.latitude);
                if (tmp_dis4 < distance) {
                    distance = tmp_dis4;
                    nearest_p = p2;
                }
            }
            if (nearest_p != null) {
                this.complementaryEngine.magCalAngle = nearest_p.angle;
                this.locationFromTarget = true;
            }
        }
    }

    boolean isSensorsRunning() {
        return this.sensorsRunning;
    }

    /**
     * Latest reading per sensor, plus flags saying whether each one arrived since the last fused
     * update.
     */
    private float[] rotationVector;
    private float[] accelValues;
    private float[] magValues;
    private boolean hasRotation;
    private boolean hasAccel;
    private boolean hasMag;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stores copies of accelerometer (type 1) readings, type 2 readings in rotationVector, and
     * type 4 or 16 readings in magValues. Raw accelerometer values also go to the trace engine.
     * Once a complete set is present and warm-up is over, it builds the rotation matrix and
     * orientation, drives the fusion and complementary engines, and updates the Kalman weights.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (!this.sensorsDisabled) {
            if (sensorEvent.sensor.getType() == 1) {
                // Values are cloned because the framework may reuse a SensorEvent's array for
                // later events.
                this.accelValues = (float[]) sensorEvent.values.clone();
                this.hasAccel = true;
                feedTraceSample(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
            }
            if (sensorEvent.sensor.getType() == 4 || sensorEvent.sensor.getType() == 16) {
                this.magValues = (float[]) sensorEvent.values.clone();
                this.hasMag = true;
            }
            if (sensorEvent.sensor.getType() == 2) {
                this.rotationVector = (float[]) sensorEvent.values.clone();
                this.compassAccuracy = sensorEvent.accuracy;
                this.hasRotation = true;
            }
            // A complete set needs accelerometer and type 2 readings, and a type 4 or 16 reading
            // only when a gyroscope was found. Without one, magValues becomes zeros before fusion.
            if (this.hasAccel && this.hasRotation && (!this.hasGyro || this.hasMag)) {
                if (this.warmupCount > this.warmupLimit) {
                    if (!this.hasGyro) {
                        this.magValues = new float[3];
                    }
                    // getRotationMatrix returns false when no matrix can be formed, for example in
                    // free fall. The flags then stay set, so the next event retries with the
                    // stored values.
                    if (SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelValues, this.rotationVector)) {
                        SensorManager.getOrientation(this.rotationMatrix, this.orientation);
                        this.complementaryEngine.fusion.update(this.accelValues, this.rotationVector, this.magValues, this.orientation[0]);
                        this.complementaryEngine.fusion.computeHeading();
                        this.complementaryEngine.fusion.computeOmega();
                        this.complementaryEngine.fusion.inclination = (float) Math.toDegrees(SensorManager.getInclination(this.inclinationMatrix));
                        // Smooths inclination with weight 0.02 for the new value; example: a
                        // stored 30 and a new 40 give 30.2.
                        this.complementaryEngine.fusion.inclinationAngle = (float) ((0.98d * this.complementaryEngine.fusion.inclinationAngle) + (0.02d * this.complementaryEngine.fusion.inclination));
                        this.complementaryEngine.update();
                        // The same filterWeight sets both Kalman alpha and beta after every fused
                        // update.
                        setFilterAlpha((float) this.complementaryEngine.filterWeight);
                        setFilterBeta((float) this.complementaryEngine.filterWeight);
                        int i = this.debugCounter + 1;
                        this.debugCounter = i;
                        if (this.debugView != null && i > 5) {
                            this.debugCounter = 0;
                            this.debugView.setText(buildDebugReport());
                        }
                        // Clearing the flags makes the next fusion wait for a fresh complete set.
                        this.hasAccel = false;
                        this.hasRotation = false;
                        this.hasMag = false;
                        return;
                    } else {
                        return;
                    }
                } else {
                    this.warmupCount++;
                    return;
                }
            }
        }
    }

    private SensorManager sensorManager;
    private int savedBand = 0;
    private boolean frequencyBandChanged;

    /**
     * Registers the accelerometer, magnetic field and uncalibrated gyroscope at delay 0
     * (SENSOR_DELAY_FASTEST), and records whether a gyroscope and a magnetometer exist. It then
     * resets the heading engine. Unlike startNavigation, it has no started guard.
     */
    void startSensors() {
        this.sensorsRunning = true;
        this.sensorManager = (SensorManager) this.appContext.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0);
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), 0);
        List<Sensor> all_sensors = this.sensorManager.getSensorList(-1);
        for (Sensor s : all_sensors) {
            if (s.getType() == Sensor.TYPE_GYROSCOPE) {
                this.hasGyro = true;
            }
            if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.hasCompass = true;
            }
        }
        this.complementaryEngine.reset();
    }

    void stopSensors() {
        this.sensorManager.unregisterListener(this);
        this.sensorsRunning = false;
    }

    /**
     * Starts everything once until stopNavigation. It registers sensors, resets heading and Kalman
     * state with smoothing 0.98 and seeds magCalAngle from defaultScale. It then starts the trace
     * engine for modes 2, 8, 32 or 128, or else the Kalman update timer. Wi-Fi modes 1, 2, 4 and 8
     * start Wi-Fi scanning; BLE modes 16 to 256 start BLE scanning.
     */
    @TargetApi(18)
    void startNavigation() {
        if (!this.sensorsStarted) {
            this.sensorsStarted = true;
            this.sensorManager = (SensorManager) this.appContext.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> all_sensors = this.sensorManager.getSensorList(-1);
            for (Sensor s : all_sensors) {
                if (s.getType() == Sensor.TYPE_GYROSCOPE) {
                    this.hasGyro = true;
                }
                if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    this.hasCompass = true;
                }
            }
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0);
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0);
            this.complementaryEngine.gyroCalCount = 0;
            this.complementaryEngine.triLaterationDegree = 1000.0d;
            this.complementaryEngine.magCalAngle = (double) this.defaultScale;
            this.complementaryEngine.reset();
            this.kalmanFilter.reset();
            this.kalmanFilter.setSmoothing(0.98d);
            if (hasMode(32) || hasMode(128) || hasMode(2) || hasMode(8)) {
                this.traceEngine.start(100);
            } else {
                this.kalmanFilter.updateTimer.start(10L);
            }
            if (hasMode(2) || hasMode(1) || hasMode(8) || hasMode(4)) {
                this.wifiManager = (WifiManager) this.appContext.getSystemService(Context.WIFI_SERVICE);
                try {
                    // getFrequencyBand and setFrequencyBand are found by reflection. When they are
                    // absent the exception is printed and scanning starts with the band unchanged;
                    // otherwise any band other than 2 is saved for stopNavigation and replaced by
                    // 2.
                    int band = ((Integer) this.wifiManager.getClass().getMethod("getFrequencyBand", new Class[0]).invoke(this.wifiManager, new Object[0])).intValue();
                    if (band != 2) {
                        this.frequencyBandChanged = true;
                        this.savedBand = band;
                        this.wifiManager.getClass().getMethod("setFrequencyBand", Integer.TYPE, Boolean.TYPE).invoke(this.wifiManager, 2, false);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e2) {
                    e2.printStackTrace();
                } catch (IllegalAccessException e3) {
                    e3.printStackTrace();
                }
                startWifiScanning();
            }
            if (hasMode(256) || hasMode(32) || hasMode(16) || hasMode(128) || hasMode(64)) {
                startBleScanning();
            }
        }
    }

    /**
     * Undoes startNavigation once: it stops tracing, sensors, Wi-Fi and BLE scanning, clears the
     * floor decisions and resets and stops the Kalman timer. It then restores the saved Wi-Fi band
     * if startNavigation changed it.
     */
    void stopNavigation() {
        if (this.sensorsStarted) {
            this.sensorsStarted = false;
            this.traceEngine.stop();
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this);
            }
            stopWifiScanning();
            stopBleScanning();
            this.floorResult = null;
            this.fingerprintResult = null;
            this.kalmanFilter.reset();
            this.kalmanFilter.updateTimer.stop();
            try {
                if (this.frequencyBandChanged) {
                    this.wifiManager.getClass().getMethod("setFrequencyBand", Integer.TYPE, Boolean.TYPE).invoke(this.wifiManager, Integer.valueOf(this.savedBand), false);
                    this.frequencyBandChanged = false;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
        }
    }

    float getScale() {
        return this.defaultScale;
    }

    double getKalmanX() {
        return this.kalmanFilter.kalmanX;
    }

    double getKalmanY() {
        return this.kalmanFilter.kalmanY;
    }

    /**
     * The current position is the Kalman estimate, with x as longitude: updateTarget passes it
     * with getCurrentY to correctedDistance in (lng, lat) order.
     */
    double getCurrentX() {
        return this.kalmanFilter.kalmanX;
    }

    double getCurrentY() {
        return this.kalmanFilter.kalmanY;
    }

    float getFilterAlpha() {
        return this.kalmanFilter.alpha;
    }

    float getFilterBeta() {
        return this.kalmanFilter.beta;
    }

    /**
     * Receives SCAN_RESULTS broadcasts while registered by startWifiScanning. Each result, while
     * the scan loop runs, decides the floor, passes the newest scans to sendScansToFilter and
     * schedules the next scan immediately.
     */
    class WifiScanReceiver extends BroadcastReceiver {
        List<List<ScanResult>> scanHistory;
        List<List<ScanResult>> recentScans;
        private int scanCounter = 0;
        /**
         * Number of consecutive scans sent to the filter together; after each send scanHistory
         * keeps RESULT_COUNT - 1 scans.
         */
        static final int RESULT_COUNT = 1;
        int rssiThreshold = -70;

        WifiScanReceiver() {
        }

        /**
         * Clears the counter and histories, then restarts the scan loop with an immediate scan
         * request; it runs on each registration.
         */
        void reset() {
            this.scanCounter = 0;
            this.recentScans = new ArrayList();
            this.scanHistory = new ArrayList();
            PositionEngine.this.scanHandler.start(0);
            PositionEngine.this.wifiEngine.reset();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the scan loop is stopped are ignored.
            if (PositionEngine.this.scanHandler.running) {
                List<ScanResult> scanData = PositionEngine.this.wifiManager.getScanResults();
                PositionEngine.this.floorResult = PositionEngine.this.applyWifiFloor(scanData);
                // The new scan joins the history before it is sent, so the filter gets the newest
                // RESULT_COUNT scans, as floor matching above does. With RESULT_COUNT 1: scan A
                // arrives, [A] is sent and removed; scan B arrives, [B] is sent.
                this.scanHistory.add(scanData);
                this.recentScans.add(scanData);
                if (this.recentScans.size() > RESULT_COUNT) {
                    this.recentScans.remove(0);
                }
                this.scanCounter++;
                if (this.scanCounter >= RESULT_COUNT) {
                    PositionEngine.this.sendScansToFilter(this.scanHistory);
                    this.scanHistory.remove(0);
                } else if (this.scanCounter >= 1 && this.scanCounter < RESULT_COUNT) {
                    List<ScanResult> last = this.recentScans.get(this.recentScans.size() - 1);
                    for (int i = this.scanCounter; i < RESULT_COUNT; i++) {
                        this.recentScans.add(last);
                    }
                    PositionEngine.this.sendScansToFilter(this.recentScans);
                    for (int i2 = this.scanCounter; i2 < RESULT_COUNT; i2++) {
                        this.recentScans.remove(this.scanCounter);
                    }
                }
                // Clears the pending flag and replaces the 3000 ms fallback set in handleMessage
                // with an immediate next scan, so scans follow each other as fast as results
                // arrive.
                PositionEngine.this.scanHandler.scanPending = false;
                if (PositionEngine.this.scanHandler.running) {
                    PositionEngine.this.scanHandler.schedule(0L);
                }
            }
        }
    }

    /**
     * Runs the Wi-Fi scan loop on the Looper of the thread that created it, using message 0 as its
     * only message. It holds the engine through a WeakReference, so a queued message does not keep
     * the engine alive.
     */
    static class ScanHandler extends Handler {
        boolean running = true;
        int interval = 500;
        long lastScanTime = 0;
        boolean scanPending = false;
        WeakReference<PositionEngine> engineRef;

        ScanHandler(PositionEngine instance) {
            this.engineRef = new WeakReference<>(instance);
        }

        void stop() {
            this.running = false;
            removeMessages(0);
        }

        void start(int delay) {
            this.running = true;
            schedule((long) delay);
        }

        /**
         * Removing message 0 first keeps at most one scan request queued; for example, a result
         * calling schedule(0) cancels the 3000 ms fallback.
         */
        void schedule(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!this.running) {
                return;
            }
            // While the engine exists, each run requests a scan if wifiManager is set, marks it
            // pending and schedules a 3000 ms fallback. Once the engine has been collected, the
            // check repeats every 100 ms until stop is called.
            if (this.engineRef.get() != null) {
                if (this.engineRef.get().wifiManager != null) {
                    this.engineRef.get().wifiManager.startScan();
                }
                this.lastScanTime = System.currentTimeMillis();
                this.scanPending = true;
                schedule(3000L);
                return;
            }
            schedule(100L);
        }
    }

    /**
     * Orders APs by descending signal; equal signals return 1 either way, never 0.
     */
    class ApSignalComparator implements Comparator<Object> {
        ApSignalComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return ((AccessPoint) o1).signal > ((AccessPoint) o2).signal ? -1 : 1;
        }
    }

    /**
     * Orders nodes by descending priority; equal priorities likewise return 1.
     */
    class NodeComparator implements Comparator<Object> {
        NodeComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return ((NodeLink) o1).priority > ((NodeLink) o2).priority ? -1 : 1;
        }
    }

    /**
     * Orders entries by descending strength. Equal strength returns 0 and logs a duplicate-MAC
     * message. In a TreeSet, 0 means the second entry counts as already present and is not added.
     */
    class MagicNodeComparator implements Comparator<Object> {
        MagicNodeComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (((MagicNodeEntry) o1).strength > ((MagicNodeEntry) o2).strength) {
                return -1;
            }
            if (((MagicNodeEntry) o1).strength == ((MagicNodeEntry) o2).strength) {
                Log.e("MNDB", "Same MAC Address(" + ((MagicNodeEntry) o1).bssid + ") is found in Magic Node Data Base, Please check!!");
                return 0;
            } else {
                return 1;
            }
        }
    }
}
