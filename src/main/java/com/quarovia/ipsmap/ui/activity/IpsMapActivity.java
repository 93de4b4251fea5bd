package com.quarovia.ipsmap.ui.activity;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenterActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.MappingPresenter;
import com.quarovia.ipsmap.presenter.view.MapDataView;
import com.quarovia.ipsmap.service.GuideStep;
import com.quarovia.ipsmap.service.RouteNavigator;
import com.quarovia.ipsmap.service.VoiceManager;
import com.quarovia.ipsmap.ui.adapter.AndroidLsrItemFactory;
import com.quarovia.ipsmap.ui.adapter.ItemAdapter;
import com.quarovia.ipsmap.ui.adapter.RegionSearchItemFactory;
import com.quarovia.ipsmap.ui.widget.CompassVerifyDialog;
import com.quarovia.ipsmap.ui.widget.FindCarDialog;
import com.quarovia.ipsmap.ui.widget.JoinDialog;
import com.quarovia.ipsmap.ui.widget.LoadingDialog;
import com.quarovia.ipsmap.ui.widget.LocationSheet;
import com.quarovia.ipsmap.ui.widget.MapProgressDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavPreTopDialog;
import com.quarovia.ipsmap.ui.widget.NavTipPopup;
import com.quarovia.ipsmap.ui.widget.NavTopPopup;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.ipsmap.ui.widget.ShareLocationPopup;
import com.quarovia.ipsmap.ui.widget.StopCarDialog;
import com.quarovia.ipsmap.ui.widget.ValueSelector;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.fenrovia.engine.LocationRegion;
import com.fenrovia.engine.PathRoutingManager;
import com.fenrovia.engine.SAILS;
import com.fenrovia.engine.SAILSMapView;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.Marker;
import com.fenrovia.engine.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Indoor map of one project (IpsMapSDK.openIpsMapActivity): loads the project's building into the
 * positioning engine, shows its floors, locates the user, searches places, previews and guides a
 * route, parks and finds the car, shares the location and runs location-sharing groups.
 * navStatus: 0 idle, 3 route preview, 4 guiding from my location, 5 guiding from a chosen start,
 * 6 arrived. The engine's and views' callbacks come in through the listener and bridge classes of
 * this package.
 */
public class IpsMapActivity extends BasePresenterActivity<MappingPresenter> implements MapDataView {

    /**
     * Intent extra holding the caller's request; onBackPressed compares it with
     * "result_select_my_location" to offer returning the user's own position.
     */
    static final String EXTRA_REQUEST_TYPE = "request_type";
    /**
     * When this extra is present at the end of mapViewInitial, the POI with that link becomes the
     * route target.
     */
    static final String EXTRA_REQUEST_TARGET_ID = "request_target_id";
    /**
     * Request codes for startActivityForResult in openSearch; onActivityResult tells a chosen
     * target (11) from a chosen start (12) by these values.
     */
    static final int REQUEST_SEARCH_TARGET = 11;
    static final int REQUEST_SEARCH_START = 12;
    /**
     * Permission request code; onRequestPermissionsResult starts speech input only for this code
     * and only when the permissions were granted.
     */
    static final int REQUEST_RECORD_AUDIO = 13;
    /** members of a sharing group post their position this often */
    static final long GROUP_REFRESH_MS = 10000;
    /**
     * Private preferences file holding the car record under keys
     * "car_<projectId>_region/_floor/_stop/_finish/_time" and the joined group under
     * "group_<projectId>".
     */
    private static final String PREFS = "ipsmap_map";

    /** a floor photo is on the banner; further steps leave it until PhotoDismissBridge runs */
    static boolean showingFloorPhoto;

    /**
     * Null until initData runs, so isLocationFix checks it before asking the engine for a fix.
     */
    SAILS sails;
    SAILSMapView sailsMapView;
    PathRoutingManager pathRoutingManager;
    /**
     * Built by initNavigation from the current route's nodes and dropped (set to null) by
     * navStatus 0; loadSwitchMarker draws nothing while it is null.
     */
    RouteNavigator navigationHandler;
    Project project;
    String projectId;
    /**
     * Starts at 0; only the code paths that assign it followed by updateNavStatus change the
     * visible screen, so both must be done together.
     */
    int navStatus;
    /**
     * 1 selects BLE positioning and 2 Wi-Fi positioning in updateNavMode; set from
     * project.isWiFi() once the project arrives.
     */
    int navMode = 1;
    /**
     * May hold the PathRoutingManager.MY_LOCATION sentinel, which is compared by identity (==) in
     * several places to mean "start at the user's position".
     */
    LocationRegion startRegion;
    LocationRegion targetRegion;
    /**
     * The place shown in the bottom bar; the "go" button turns it into the target, and
     * selectRegion(null) clears it.
     */
    LocationRegion selectedRegion;
    boolean isVolumeOn = true;
    VoiceManager voiceManager;
    NavTopPopup navTopDialog;
    NavTipPopup navBottomDialog;
    NavPreTopDialog navPreTopDialog;
    NavPreBottomDialog navPreBottomDialog;
    CompassVerifyDialog verifyCompassDialog;
    MapProgressDialog progressDialog;
    ProgressBar progressBar;
    LocationSheet myLocationDialog;
    ShareDialog shareDialog;
    ShareLocationPopup groupPopup;
    JoinDialog joinDialog;
    /**
     * The open file list dialog and its adapter are kept so that a second presenter answer
     * replaces the items instead of opening another dialog.
     */
    AlertDialog lsrDialog;
    ItemAdapter lsrAdapter;
    View flMap;
    View rlBottom;
    ImageView ivFindOrStopCar;
    View ivRepunchClock;
    ImageView ivLocate;
    ImageView ivCompass;
    TextView tvRegionName;
    TextView tvRegionFloor;
    RecyclerView rvResult;
    WheelPicker wheelPicker;
    ValueSelector zoomSelector;
    /**
     * Floor names in the engine's order; an index here is both the wheel picker position and the
     * index into sails.getFloorNumberList().
     */
    List<String> floorNumbers = new ArrayList<>();
    /**
     * Set from preferences in initData and replaced on every saveCar; loadCar returns an object
     * even when nothing was stored, so the click handlers read it without a null check.
     */
    CarCheckData carCheckDatas;
    int scanCarCheckTime;
    /**
     * Read only by updateNavMode here: while it is true, changing the mode does not start a
     * stopped engine.
     */
    boolean isFirstLocationFix = true;
    boolean istimeLocationFix;
    boolean isInThisMap;
    String currentBuildingName;
    String currentViewFloor;
    String requestType;
    /**
     * False from the start of each showPathRoute until routing succeeds; the preview's start
     * button refuses to navigate while it is false.
     */
    boolean isRouteSuccess;
    int totalDistance;
    String totalTime;
    int currentDistance;
    /**
     * 0 means no manual zoom during guiding; initNavigation resets it and the zoom buttons set it
     * while navStatus is 4 or 5.
     */
    int userNavigatingZoom;
    /**
     * Overlay added to the map in mapViewInitial; its item list is shared by the car marker and
     * the floor-switch markers, and each kind is removed by identity before being added again so
     * that neither disturbs the other.
     */
    ListOverlay myLocationOverlay = new ListOverlay();
    List<OverlayItem> myLocationOverlayItems = myLocationOverlay.getOverlayItems();
    Marker carMarker;
    /**
     * Only the switch markers currently in myLocationOverlayItems, kept so they can be removed
     * without touching the car marker.
     */
    final List<Marker> switchMarkers = new ArrayList<>();
    ArrayList<PhotoData> navPhotos = new ArrayList<>();
    ArrayList<LocationRegionData> searchResults = new ArrayList<>();
    /**
     * The same list object is handed to ShareLocationPopup; onGroupItemClick reads members from it
     * by position and checks the bounds first.
     */
    final ArrayList<LocationRegionData> groupMembers = new ArrayList<>();
    /**
     * Null while not in a group; runGroupRefresh returns without rescheduling when it or myShare
     * is null, which ends the refresh loop.
     */
    String myGroupId;
    /**
     * This device's row in the current group; queryGroupInfoSuccess marks an older row quit before
     * replacing it.
     */
    LocationShare myShare;
    /**
     * Holds the new group's name between createGroup and the presenter's answer in
     * query24hGroupSuccess.
     */
    String pendingGroupName;
    /**
     * Created with the activity, so its tasks run on that thread; onDestroy removes every pending
     * task from it.
     */
    final Handler handler = new Handler();
    /**
     * Owns the search box and voice button bound just below; the search flows end in presenter
     * calls whose answers come back through queryPOIByContentSuccess.
     */
    SearchPanelController searchPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_map;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        flMap = findViewById(R.id.fl_map);
        rlBottom = findViewById(R.id.rl_bottom);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ivFindOrStopCar = (ImageView) findViewById(R.id.iv_find_or_stop_car);
        ivRepunchClock = findViewById(R.id.iv_repunch_clock);
        ivLocate = (ImageView) findViewById(R.id.iv_locate);
        ivCompass = (ImageView) findViewById(R.id.iv_compass);
        tvRegionName = (TextView) findViewById(R.id.tv_region_name);
        tvRegionFloor = (TextView) findViewById(R.id.tv_region_floor);
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        wheelPicker = (WheelPicker) findViewById(R.id.wheel_picker);
        // Picking a floor on the wheel calls onWheelItemSelected, which browses that floor with
        // follow mode off.
        wheelPicker.setOnItemSelectedListener(WheelItemSelectedBridge.create(this));
        zoomSelector = (ValueSelector) findViewById(R.id.value_selector);
        zoomSelector.setIntValueListener(IpsMapIntValueListener.create(this));

        findViewById(R.id.iv_back).setOnClickListener(InitViewTopClickListener.create(this));
        ivLocate.setOnClickListener(LocateClickBridge.create(this));
        findViewById(R.id.iv_footprint).setOnClickListener(FootprintClickBridge.create(this));
        findViewById(R.id.iv_group).setOnClickListener(GroupClickBridge.create(this));
        findViewById(R.id.iv_lsr).setOnClickListener(InitViewSecondClickListener.create(this));
        ivFindOrStopCar.setOnClickListener(InitViewThirdClickListener.create(this));
        ivRepunchClock.setOnClickListener(InitViewFourthClickListener.create(this));
        findViewById(R.id.tv_go).setOnClickListener(IpsMapClickListener.create(this));
        // The search panel is created before the map view, so it takes the tv_search and iv_voice
        // views while the layout is already inflated.
        searchPanel = new SearchPanelController(this);
        searchPanel.bind(findViewById(R.id.tv_search), findViewById(R.id.iv_voice));

        // The map view is built in code and inserted at index 0 of fl_map, below the controls of
        // that layout, with -1 by -1 (MATCH_PARENT) size.
        sailsMapView = new SAILSMapView(this);
        ((FrameLayout) flMap).addView(sailsMapView, 0, new FrameLayout.LayoutParams(-1, -1));

        // Popups and dialogs are created once here and shown or hidden later by updateNavStatus,
        // initNavigation and onDestroy, so they are never null after initView.
        voiceManager = new VoiceManager(this);
        progressDialog = new MapProgressDialog(this);
        verifyCompassDialog = new CompassVerifyDialog(this);
        navTopDialog = new NavTopPopup(this);
        // Guidance banner listeners: the sound toggle, an end button that asks for confirmation
        // first, and a third button that goes straight back to idle without asking.
        navBottomDialog = new NavTipPopup(this, IpsMapToggleListener.create(this),
                v -> confirmEndNavigation(), v -> {
                    navStatus = 0;
                    updateNavStatus();
                });
        // Preview header listeners: back to idle, then the start and target boxes, each opening
        // the search screen for that role.
        navPreTopDialog = new NavPreTopDialog(this, IpsMapFirstClickListener.create(this),
                v -> openSearch("start"), v -> openSearch("target"));
        // The first listener starts guidance; the second switches the floor-change preference.
        navPreBottomDialog = new NavPreBottomDialog(this, IpsMapViewClickListener.create(this), v -> {
            // floors by elevator, or by stairs and escalators: the route is planned again
            pathRoutingManager.setRouteMode(pathRoutingManager.getRouteMode() == PathRoutingManager.ESCALATOR_AND_STAIR_FIRST
                    ? PathRoutingManager.ELEVATOR_FIRST : PathRoutingManager.ESCALATOR_AND_STAIR_FIRST);
            // The switched route mode takes effect only when the route is planned again.
            showPathRoute();
        });
    }

    @Override
    protected void initData() {
        // projectId is read before loadCar, whose preference keys are built from it.
        projectId = getIntent().getStringExtra(IpsMapSDK.EXTRA_MAP_ID);
        requestType = getIntent().getStringExtra(EXTRA_REQUEST_TYPE);
        carCheckDatas = loadCar();
        // The engine is created and bound to the map view before the routing manager is taken from
        // the view, and the routing listener is set before any route is planned.
        sails = new SAILS(this);
        sailsMapView.setSAILSEngine(sails);
        sailsMapView.setLocationMarker(R.drawable.ipsmap_locator, R.drawable.ipsmap_locator_heading, null, 24);
        pathRoutingManager = sailsMapView.getRoutingManager();
        pathRoutingManager.setOnRoutingUpdateListener(new NavigationRoutingListener(this));
        // the project (zoom, floors, building) comes first; the building is loaded after it
        ParseQuery.getQuery(Project.class).getInBackground(projectId, new GetCallback<Project>() {
            @Override
            public void done(Project p, ParseException e) {
                // On a failed fetch the activity finishes, so no later step runs with project
                // still null.
                if (e != null) {
                    T.showShort(getString(R.string.ipsmap_network_error));
                    finish();
                    return;
                }
                project = p;
                // navMode follows the project's positioning type; it must be set before
                // engineLocationProcedure calls updateNavMode.
                navMode = project.isWiFi() ? 2 : 1;
                // onSailsInit runs from the handler's queue after this callback returns, not
                // inside it.
                handler.post(SailsInitBridge.create(IpsMapActivity.this));
            }
        });
    }

    /** the building of the project: from the cache at once, else downloaded with progress */
    static void onSailsInit(IpsMapActivity activity) {
        // The progress dialog appears only for a building that still has to be downloaded;
        // mapViewInitial dismisses it once the floors are in.
        if (!activity.sails.hasCached(activity.project.getBuildingId()))
            activity.progressDialog.showDialog();
        // The load result arrives in MapLoadStatusCallback, built around this activity.
        activity.sails.loadCloudBuilding(activity.getString(R.string.ipsmap_building_token), activity.project.getBuildingId(), new MapLoadStatusCallback(activity));
    }

    /** the building is loaded: floors, picker, listeners; then the deep link if any */
    void mapViewInitial() {
        // Cleared before refilling, so a second call does not duplicate floors.
        floorNumbers.clear();
        floorNumbers.addAll(sails.getFloorNameList());
        wheelPicker.setData(sails.getFloorDescList());
        // The start floor comes from the project; a name the building does not have maps to
        // position 0 through getPositionByFloorName.
        wheelPicker.setSelectedItemPosition(getPositionByFloorName(project.getFloorName()));
        // A single-floor building hides the picker.
        wheelPicker.setVisibility(floorNumbers.size() > 1 ? View.VISIBLE : View.GONE);
        // The shared DataHolder list is rebuilt from the engine: each labelled region on each
        // floor becomes one entry, and unlabelled regions are skipped; two floors with three
        // labelled regions each give six entries.
        ArrayList<LocationRegionData> regions = DataHolder.getInstance().getLocationRegions();
        regions.clear();
        for (String floor : floorNumbers) {
            for (LocationRegion r : sails.getLocationRegionList(floor)) {
                if (r.label == null) continue;
                LocationRegionData data = new LocationRegionData(r.label, floor, r.getCenterLongitude(), r.getCenterLatitude());
                data.setType(r.type);
                data.setSubtype(r.subtype);
                regions.add(data);
            }
        }
        // Map listeners are registered only now, after the floors and regions they rely on are
        // loaded.
        sailsMapView.setOnFloorChangedListener(new MapFloorChangedListener(this));
        sailsMapView.setOnModeChangedListener(ModeChangeBridge.create(this));
        sailsMapView.setViewChangedCallback(RotationBridge.create(this));
        sailsMapView.setOnClickNothingListener(NothingClickBridge.create(this));
        sailsMapView.setOnRegionClickListener(RegionClickBridge.create(this));
        sailsMapView.setOnMoveListener(MoveBridge.create(this));
        sailsMapView.getOverlays().add(myLocationOverlay);
        // Each map load starts with elevator-first routing; the preview's toggle switches it
        // afterwards.
        pathRoutingManager.setRouteMode(PathRoutingManager.ELEVATOR_FIRST);
        sailsMapView.loadFloorMap(project.getFloorName());
        // The project's zoom is cast to byte for the map view; the zoom selector allows 14 to 22
        // and starts at the same value.
        sailsMapView.getMapViewPosition().setZoomLevel((byte) project.getNavigationZoom());
        sailsMapView.setRotationAngle((float) project.getAngle());
        zoomSelector.setRange(14, 22);
        zoomSelector.setValue(project.getNavigationZoom());
        // The answer arrives in queryNavPhotoSuccess and feeds showFloorPhoto.
        presenter.loadNavPhotos(project.getBuildingId());
        progressDialog.dismissDialog();
        // The deep link is handled from the handler queue after the map setup above has finished.
        if (getIntent().getStringExtra(EXTRA_REQUEST_TARGET_ID) != null)
            handler.post(TargetLinkRunnable.create(this));
        // Done last, after the map is ready, so a rejoined group can show its popup over the map.
        restoreGroup();
    }

    /** starts positioning and hooks the engine's callbacks */
    void engineLocationProcedure() {
        // The mode is set before the engine callbacks are installed and the engine is started.
        updateNavMode();
        sails.setOnLocationChangeEventListener(new MapLocationListener(this));
        sails.setOnFloorChangeListener(FloorChangeBridge.create(this));
        sails.setBLEScanFailCallback(ScanFailBridge.create(this));
        sails.setMagneticCalibrationCallback(new CompassCalibrationCallback(this));
        sails.startLocatingEngine();
        // no fix after a while: tell the user
        handler.postDelayed(LocatingHintRunnable.create(this), 15000);
    }

    /** BLE projects locate by beacons, Wi-Fi projects by Wi-Fi fingerprints */
    void updateNavMode() {
        // The mode cannot be changed while positioning runs, so a running engine is stopped first
        // and restarted afterwards; it is also started when it was idle but a fix has been had
        // before. On the first call from engineLocationProcedure (engine stopped,
        // isFirstLocationFix true) nothing starts here and engineLocationProcedure starts it
        // itself.
        boolean started = sails.isLocationEngineStarted();
        if (started)
            sails.stopLocatingEngine();
        sails.setMode(navMode == 2 ? SAILS.WIFI_GFP_IMU : SAILS.BLE_GFP_IMU);
        if (started || !isFirstLocationFix)
            sails.startLocatingEngine();
    }

    boolean isLocationFix() {
        // Guarded for calls that may come before initData has created the engine.
        return sails != null && sails.isLocationFix();
    }

    int getPositionByFloorName(String floorName) {
        // A floor name that is not in the list gives -1 from indexOf, which becomes position 0,
        // the first floor.
        int i = floorNumbers.indexOf(floorName);
        return i < 0 ? 0 : i;
    }

    int getRegionFloorNumber(LocationRegion region) {
        // The MY_LOCATION sentinel has no floor of its own, so the engine's current floor number
        // is used for it.
        return region == PathRoutingManager.MY_LOCATION ? sails.getFloorNumber() : region.getFloorNumber();
    }

    /** true when the user's floor holds more than one building (the banner then names it) */
    boolean isMultiBuildingFloor() {
        // Uses the user's floor when there is a fix, else the browsed floor, and counts regions of
        // type "building" on it; two or more make the floor multi-building.
        String floor = isLocationFix() ? sails.getFloor() : sailsMapView.getCurrentBrowseFloorName();
        return floor != null && sails.getFilteredLocationRegionList(floor, "building", null).size() > 1;
    }

    // ---- animations of the map controls ----

    /** the building or floor of the user changed: refresh the sheet's text, pulse the picker */
    void showFloorChangeAnimation() {
        // Without a fix there is no floor to report, so nothing changes.
        if (!isLocationFix()) return;
        // The sheet text is the "you are in" prefix, the building label (empty when the engine
        // names no building), then the floor description.
        if (myLocationDialog != null)
            myLocationDialog.setLocationText(getString(R.string.ipsmap_you_are_in)
                    + (sails.getCurrentInBuildingName() != null ? sails.getCurrentInBuildingName().label : "")
                    + sails.getFloorDescription(sails.getFloor()));
        wheelPicker.setSelectedItemPosition(getPositionByFloorName(sails.getFloor()));
        // The picker jumps to the user's floor and fades from 0.3 to full opacity over 300 ms.
        ObjectAnimator.ofFloat(wheelPicker, "alpha", 0.3f, 1f).setDuration(300).start();
    }

    /** the locator hides while the user is fixed on another floor (before a fix it has no bitmap yet) */
    void showMyLocationChangeAnimation() {
        // Visible when there is no fix, or when the fixed floor equals the browsed floor; hidden
        // only when the user is fixed on a different floor.
        sailsMapView.setLocatorMarkerVisible(!isLocationFix() || sails.getFloor().equals(sailsMapView.getCurrentBrowseFloorName()));
    }

    /** the bottom bar sits above the location sheet */
    void showRlBottomAnimation() {
        // A negative translationY lifts the bar by the sheet's current height; with no sheet it
        // returns to 0. The animation starts from the bar's present offset, so repeated calls do
        // not jump.
        float to = myLocationDialog == null ? 0 : -myLocationDialog.getCurrentHeight();
        ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), to).setDuration(300).start();
    }

    void showMyLocDialog(boolean show) {
        // Does nothing while the sheet has not been created.
        if (myLocationDialog == null) return;
        if (show) myLocationDialog.show();
        else myLocationDialog.hide();
    }

    // ---- places, search, route ----

    void openSearch(String type) {
        // "target" maps to REQUEST_SEARCH_TARGET and any other type to REQUEST_SEARCH_START.
        startActivityForResult(IpsSearchActivity.newIntent(this, projectId, type),
                "target".equals(type) ? REQUEST_SEARCH_TARGET : REQUEST_SEARCH_START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches and results without data leave the state unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_SEARCH_TARGET || requestCode == REQUEST_SEARCH_START) {
            @SuppressWarnings("unchecked")
            ArrayList<LocationRegionData> results = (ArrayList<LocationRegionData>) data.getSerializableExtra("result_search_result");
            // An empty result list is ignored as well.
            if (results == null || results.isEmpty()) return;
            // A new start replaces the old one, its name goes into the preview box, and the route
            // is planned again.
            if (requestCode == REQUEST_SEARCH_START) {
                setStartLocationRegionMarker(toRegion(results.get(0)));
                navPreTopDialog.setBoxStartAddress(results.get(0).getName());
                showPathRoute();
            } else if (results.size() == 1) {
                // One target result is used at once; several are shown in the list under the map,
                // as in-map searches are, and the user picks one there.
                setTarget(toRegion(results.get(0)));
            } else {
                searchResults = results;
                // onActivityResult already runs on the UI thread, so the list is built directly
                // instead of through runOnUiThread.
                onQueryPoiSuccess(this);
            }
        }
    }

    /** the engine's region at a search result's place, or a point region there */
    LocationRegion toRegion(LocationRegionData data) {
        // The first region on the result's floor whose label equals the name exactly is used; when
        // none matches, a new point region is built at the result's coordinates.
        for (LocationRegion r : sails.getLocationRegionList(data.getFloorName())) {
            if (data.getName().equals(r.label)) return r;
        }
        return new LocationRegion(data.getName(), data.getLongitude(), data.getLatitude(), data.getFloorName(), sails);
    }

    /** shows a place in the bottom bar and its floor on the map */
    void selectRegion(LocationRegion region) {
        // A null region clears the texts, hides the bottom bar and leaves selectedRegion null.
        selectedRegion = region;
        if (region == null) {
            tvRegionName.setText("");
            tvRegionFloor.setText("");
            rlBottom.setVisibility(View.GONE);
            return;
        }
        tvRegionName.setText(region.label);
        tvRegionFloor.setText(region.getFloorDescription());
        rlBottom.setVisibility(View.VISIBLE);
        // A place on another floor switches the map out of follow mode (GENERAL) and loads that
        // floor before moving there.
        if (!region.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
            sailsMapView.setMode(SAILSMapView.GENERAL);
            sailsMapView.loadFloorMap(region.getFloorName());
        }
        sailsMapView.setAnimationMoveMapTo(new GeoPoint(region.getCenterLatitude(), region.getCenterLongitude()));
    }

    /** a target opens the route preview; the start is my location when I am located */
    void setTarget(LocationRegion region) {
        // Order matters: the target and header text are set and the preview screen shown before
        // the start is filled in and the route planned.
        targetRegion = region;
        rvResult.setVisibility(View.GONE);
        navPreTopDialog.setBoxTargetAddress(region.label);
        navStatus = 3;
        updateNavStatus();
        // My location becomes the start only when no start is chosen yet and there is a fix;
        // otherwise the start stays empty and showPathRoute does nothing until the user picks one.
        if (startRegion == null && isLocationFix()) {
            setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
            navPreTopDialog.setBoxStartAddress(getString(R.string.ipsmap_my_location));
            navPreTopDialog.setBoxStartDetail(sails.getFloorDescription(sails.getFloor()));
            navPreBottomDialog.showForYouNavAddressAnimation(true);
        }
        showPathRoute();
    }

    void setStartLocationRegionMarker(LocationRegion region) {
        // The sentinel start is drawn by the locator itself; any other start gets a green dot.
        startRegion = region;
        pathRoutingManager.setStartRegion(region);
        if (region != PathRoutingManager.MY_LOCATION)
            pathRoutingManager.setStartMakerDrawable(dot(Color.GREEN));
    }

    /** plans the route between start and target; the routing listener reports the result */
    void showPathRoute() {
        // Without both ends there is nothing to plan; the progress dialog is still dismissed so it
        // cannot stay open.
        if (startRegion == null || targetRegion == null) {
            progressDialog.dismissDialog();
            return;
        }
        // The route counts as not ready until the routing listener reports success.
        isRouteSuccess = false;
        navPreBottomDialog.setRouteReady(false);
        // Routing is paused while both ends are replaced and resumed afterwards, so the engine
        // plans with the new pair; a false answer from enableHandler leaves isRouteSuccess false
        // and the start button refuses.
        pathRoutingManager.disableHandler();
        pathRoutingManager.setStartRegion(startRegion);
        pathRoutingManager.setTargetRegion(targetRegion);
        pathRoutingManager.setTargetMakerDrawable(dot(Color.RED));
        if (!pathRoutingManager.enableHandler()) {
            T.showShort(getString(R.string.ipsmap_route_fail));
        }
        progressDialog.dismissDialog();
    }

    /** start, target and floor-switch markers of the browsed floor */
    void showMarkerAfterPathRoute() {
        // After a route update the engine's markers are redrawn, then the floor-switch markers for
        // the browsed floor are rebuilt.
        sailsMapView.getMarkerManager().refreshMarkers();
        loadSwitchMarker();
    }

    /** a marker where the route leaves the browsed floor */
    void loadSwitchMarker() {
        // The previous switch markers are removed from the shared overlay list by identity, so the
        // car marker stays.
        myLocationOverlayItems.removeAll(switchMarkers);
        switchMarkers.clear();
        String floor = sailsMapView.getCurrentBrowseFloorName();
        // With no route or no browsed floor, the old markers are gone and none are added.
        if (navigationHandler == null || floor == null) return;
        // The browsed floor name becomes a floor number through its index: if floorNumbers were
        // [B1, 1F] and the number list [-1, 1], browsing 1F gives index 1 and floor number 1.
        int floorNumber = sails.getFloorNumberList().get(getPositionByFloorName(floor));
        for (GuideStep step : navigationHandler.getFloorSteps(floorNumber)) {
            // A step with direction 6 gets the up icon; every other floor step gets the down icon.
            switchMarkers.add(new Marker(new GeoPoint(step.getNode().latitude, step.getNode().longitude),
                    getResources().getDrawable(step.getDirection() == 6 ? R.drawable.ipsmap_ico_up : R.drawable.ipsmap_ico_down)));
        }
        myLocationOverlayItems.addAll(switchMarkers);
        sailsMapView.redraw();
    }

    /** guidance starts: banners up, map follows the user */
    void initNavigation() {
        // A new guidance run starts with automatic zoom again.
        userNavigatingZoom = 0;
        // The navigator is built only when none exists and the routing manager has a path; state 0
        // drops it, so each route gets a fresh one.
        if (navigationHandler == null && pathRoutingManager.getCurrentAllPathNodes() != null)
            navigationHandler = new RouteNavigator(sails, pathRoutingManager.getCurrentAllPathNodes());
        navTopDialog.showAtTop(flMap);
        navBottomDialog.show(flMap);
        // Only guidance from my location (state 4) follows the user and the phone's heading; a
        // chosen start (state 5) leaves the map as it is.
        if (navStatus == 4)
            sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
        // The start announcement is spoken only with sound on.
        if (isVolumeOn)
            voiceManager.speak(getString(R.string.ipsmap_nav_start), true);
    }

    /** shows the screen of the current navStatus */
    void updateNavStatus() {
        // Cases not listed here (1 and 2) change nothing on screen.
        switch (navStatus) {
            case 0:
                navTopDialog.hide();
                navBottomDialog.dismiss();
                navPreTopDialog.hide();
                navPreBottomDialog.hide();
                // Returning to idle stops routing, clears the navigator and both ends, and removes
                // the switch markers, so the next target starts from nothing.
                pathRoutingManager.disableHandler();
                if (navigationHandler != null) navigationHandler.clearRoute();
                navigationHandler = null;
                startRegion = null;
                targetRegion = null;
                isRouteSuccess = false;
                myLocationOverlayItems.removeAll(switchMarkers);
                switchMarkers.clear();
                findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
                // Clearing the selection also hides the bottom bar; the map follows the user again
                // only when there is a fix.
                selectRegion(null);
                if (isLocationFix())
                    sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
                break;
            case 3:
                // The preview hides the location sheet, the bottom bar, the top bar and any
                // guidance banners before showing its own header and footer.
                showMyLocDialog(false);
                rlBottom.setVisibility(View.GONE);
                findViewById(R.id.rl_top).setVisibility(View.GONE);
                navTopDialog.hide();
                navBottomDialog.dismiss();
                navPreTopDialog.show(flMap);
                navPreBottomDialog.show(flMap);
                break;
            case 4:
            case 5:
                // Guiding only hides the preview here; initNavigation, called right after by the
                // start button, shows the guidance banners.
                navPreTopDialog.hide();
                navPreBottomDialog.hide();
                break;
            case 6:
                // On arrival the top banner shows a step carrying only the arrival text, and
                // routing stops; start and target stay set until the state returns to 0.
                navTopDialog.setNavStep(arrivalStep());
                navBottomDialog.showContinueButton();
                pathRoutingManager.disableHandler();
                break;
        }
    }

    /**
     * A step with text only, for the arrival banner.
     */
    private GuideStep arrivalStep() {
        GuideStep step = new GuideStep();
        step.setText(getString(R.string.ipsmap_arrived));
        return step;
    }

    /**
     * Vibrates for 500 ms.
     */
    void vibrate() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
    }

    /** the photo of the lift or stairs where the step changes floor, on the banner */
    void showFloorPhoto(SAILS.GeoNode geoNode, GuideStep step) {
        // Directions 6 and 7 mark floor-change steps; the first photo whose id equals the step's
        // region id is used, and only while the user's node is on the same floor as the step's
        // node.
        if (step.getDirection() == 6 || step.getDirection() == 7) {
            for (PhotoData photo : navPhotos) {
                if (photo.getSelfId() == step.getRegionId() && geoNode.floornumber == step.getNode().floornumber) {
                    // While a photo is on the banner, a matching step leaves it as is; the new
                    // photo is shown on the UI thread.
                    if (!showingFloorPhoto) runOnUiThread(PhotoBridge.create(this, photo));
                    return;
                }
            }
        }
        // A step without a photo hides the banner image, unless a photo is still in its display
        // time.
        if (!showingFloorPhoto) navTopDialog.setElevatorVisible(false);
    }

    /**
     * The flag is static, so it is shared by every instance; the dismiss task clears it 10 s
     * later, and onDestroy clears it as well.
     */
    static void onShowFloorPhoto(IpsMapActivity activity, PhotoData photo) {
        showingFloorPhoto = true;
        activity.navTopDialog.setElevatorVisible(true);
        activity.navTopDialog.loadElevatorImage(photo.getUrl());
        activity.handler.postDelayed(PhotoDismissBridge.getInstance(), 10000);
    }

    static void onShowFloorPhotoDismiss() {
        showingFloorPhoto = false;
    }

    // ---- car ----

    CarCheckData loadCar() {
        // Missing keys give an empty region and floor, false flags and a stored time of 0, which
        // becomes a null date.
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        String key = "car_" + projectId;
        long time = sp.getLong(key + "_time", 0);
        return new CarCheckData(sp.getString(key + "_region", ""), sp.getString(key + "_floor", ""),
                sp.getBoolean(key + "_stop", false), sp.getBoolean(key + "_finish", false), time == 0 ? null : new Date(time));
    }

    /**
     * The same keys as loadCar; a null date is stored as 0, which loadCar reads back as null.
     * apply writes in the background, while the in-memory copy is replaced at once.
     */
    void saveCar(CarCheckData car) {
        String key = "car_" + projectId;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putString(key + "_region", car.getRegionName()).putString(key + "_floor", car.getFloor())
                .putBoolean(key + "_stop", car.isHasStop()).putBoolean(key + "_finish", car.getFinish())
                .putLong(key + "_time", car.getUpdatedAt() == null ? 0 : car.getUpdatedAt().getTime()).apply();
        carCheckDatas = car;
    }

    /** the car's marker, on the car's floor only */
    void showCarMarker() {
        // The old car marker is removed first, so at most one is on the overlay.
        if (carMarker != null) myLocationOverlayItems.remove(carMarker);
        carMarker = null;
        // A marker is drawn only for a car that is parked, not yet found, and on the browsed
        // floor, at the first region on that floor with the stored label; without a matching label
        // no marker is drawn.
        if (carCheckDatas.isHasStop() && !carCheckDatas.getFinish()
                && carCheckDatas.getFloor().equals(sailsMapView.getCurrentBrowseFloorName())) {
            for (LocationRegion r : sails.getLocationRegionList(carCheckDatas.getFloor())) {
                if (carCheckDatas.getRegionName().equals(r.label)) {
                    carMarker = new Marker(new GeoPoint(r.getCenterLatitude(), r.getCenterLongitude()), getResources().getDrawable(R.drawable.ipsmap_iv_findcar));
                    myLocationOverlayItems.add(carMarker);
                    break;
                }
            }
        }
        sailsMapView.redraw();
    }

    /** records the car in the parking area where the user stands */
    void stopCar(StopCarDialog dialog) {
        // Without a fix there is no parking area, and the same message is shown as when standing
        // outside one.
        LocationRegion parking = isLocationFix() ? sails.isInParkingArea(sails.getLongitude(), sails.getLatitude(), sails.getFloor()) : null;
        if (parking == null) {
            T.showShort(R.string.ipsmap_not_in_parking);
            return;
        }
        // A new record: parked, not finished, stamped now.
        saveCar(new CarCheckData(parking.label, sails.getFloor(), true, false, new Date()));
        dialog.updateFloor(parking.getFloorDescription());
        dialog.updateRegion(parking.label);
        dialog.updateStopTime();
        dialog.setTitleSuccess(getString(R.string.ipsmap_stop_car_done));
        // The car button switches to find-car, and the re-record button appears.
        ivFindOrStopCar.setImageDrawable(getResources().getDrawable(R.drawable.ipsmap_iv_findcar));
        ivRepunchClock.setVisibility(View.VISIBLE);
        showCarMarker();
    }

    void showStopCarDialog() {
        // The dialog is prefilled from the parking area the user stands in; otherwise it shows the
        // stored record, whose floor is the stored floor name rather than a description.
        LocationRegion parking = isLocationFix() ? sails.isInParkingArea(sails.getLongitude(), sails.getLatitude(), sails.getFloor()) : null;
        String region = parking != null ? parking.label : carCheckDatas.getRegionName();
        String floor = parking != null ? parking.getFloorDescription() : carCheckDatas.getFloor();
        // A one-element array lets the button lambdas reach the dialog that is assigned on the
        // next line.
        final StopCarDialog[] dialog = new StopCarDialog[1];
        dialog[0] = new StopCarDialog(this, region, floor, "", v -> stopCar(dialog[0]), v -> dialog[0].dismiss());
        dialog[0].show();
    }

    // ---- location sharing ----

    /** a new group: a 4-digit code not used by a group of the last 24 h */
    void createGroup() {
        // The group name waits in pendingGroupName while the codes in use are fetched; creation
        // goes on in query24hGroupSuccess.
        pendingGroupName = getString(R.string.ipsmap_group_name, project.getName());
        presenter.load24hGroups(projectId);
    }

    @Override
    public void query24hGroupSuccess(List<String> groupIds) {
        // nextInt(9000) gives 0 to 8999, so codes run from 1000 to 9999; 234 gives "1234". A code
        // already in the list is drawn again.
        Random random = new Random();
        String code;
        do {
            code = String.valueOf(1000 + random.nextInt(9000));
        } while (groupIds.contains(code));
        // The creator's row is the owner row, public and named; after it saves, CreateUserBridge
        // carries the result back.
        myShare = newShare(code, true);
        myShare.put("isPublic", true);
        myShare.put("groupName", pendingGroupName);
        myShare.saveInBackground(CreateUserBridge.create(this, true, pendingGroupName));
    }

    LocationShare newShare(String groupId, boolean owner) {
        // A row ties the project, the group code, owner flag, device id and display name; the name
        // is the stored mobile number, or the "me" string when none is stored.
        LocationShare share = ParseObject.create(LocationShare.class);
        share.put("project", ParseObject.createWithoutData("MappingProject", projectId));
        share.put("groupId", groupId);
        share.put("owner", owner);
        share.put("isQuit", false);
        share.put("deviceId", IpsUtils.getDeviceID());
        share.put("name", TextUtils.isEmpty(SpUtils.getUserMobile(this)) ? getString(R.string.ipsmap_me) : SpUtils.getUserMobile(this));
        putPosition(share);
        return share;
    }

    void putPosition(LocationShare share) {
        // Without a fix the row keeps whatever position it held before.
        if (!isLocationFix()) return;
        share.put("floorName", sails.getFloor());
        share.put("latitude", sails.getLatitude());
        share.put("longitude", sails.getLongitude());
    }

    static void onCreateUserInGroup(IpsMapActivity activity, boolean isPublic, String groupName, ParseException e) {
        // A failed save leaves the group unjoined; on success the group is entered with the code
        // saved in myShare.
        if (e != null) {
            T.showShort(e.getMessage());
            return;
        }
        activity.enterGroup(activity.myShare.getGroupId());
        T.showShort(activity.getString(R.string.ipsmap_group_created, activity.myShare.getGroupId()));
    }

    @Override
    public void queryGroupInfoSuccess(String groupId, List<LocationShare> members) {
        // the row of the group left behind is marked quit, as leaving does
        if (myShare != null) {
            myShare.put("isQuit", true);
            myShare.saveInBackground(GroupUpdateSaveCallback.getInstance());
        }
        // The joiner's new row is not the owner's; the group is entered only after the save
        // succeeds.
        myShare = newShare(groupId, false);
        myShare.saveInBackground(QueryGroupBridge.create(this, groupId));
    }

    static void onQueryGroupInfoSuccess(IpsMapActivity activity, String groupId, ParseException e) {
        // A failed save shows the error and leaves the group unjoined.
        if (e != null) {
            T.showShort(e.getMessage());
            return;
        }
        activity.enterGroup(groupId);
    }

    /** shows the group's members and keeps my position posted */
    void enterGroup(String groupId) {
        // The code is persisted so restoreGroup can rejoin after a restart.
        myGroupId = groupId;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("group_" + projectId, groupId).apply();
        // The popup is built once, around groupMembers, and shown again for later groups.
        if (groupPopup == null)
            groupPopup = new ShareLocationPopup(this, groupMembers, GroupCloseClickBridge.create(this),
                    GroupShareClickBridge.create(this), GroupItemClickBridge.create(this));
        groupPopup.show(flMap);
        // My current position is posted at once, and the members are refreshed once the save is
        // done.
        putPosition(myShare);
        myShare.saveInBackground(PostSaveCallback.create(this));
        // Removing before posting keeps at most one refresh pending, however often a group is
        // entered.
        handler.removeCallbacks(groupRefresh);
        handler.postDelayed(groupRefresh, GROUP_REFRESH_MS);
    }

    /**
     * One instance per activity, so that removeCallbacks and postDelayed in different methods
     * refer to the same task.
     */
    final Runnable groupRefresh = GroupRefreshRunnable.create(this);

    /**
     * The member list is queried even when the post failed.
     */
    static void onPostSaved(IpsMapActivity activity, ParseException e) {
        if (e != null) L.e("ipsmap", "group post: " + e.getMessage());
        activity.presenter.queryMyGroup(activity.projectId, activity.myGroupId, true);
    }

    /** periodic: post my position, then refresh the members */
    static void runGroupRefresh(IpsMapActivity activity) {
        // Each run posts my position, asks for the members, and schedules itself again every
        // GROUP_REFRESH_MS (10 s); the loop ends on the first run after myGroupId or myShare
        // becomes null.
        if (activity.myGroupId == null || activity.myShare == null) return;
        activity.putPosition(activity.myShare);
        activity.myShare.saveInBackground(GroupUpdateSaveCallback.getInstance());
        activity.presenter.queryMyGroup(activity.projectId, activity.myGroupId, false);
        activity.handler.postDelayed(activity.groupRefresh, GROUP_REFRESH_MS);
    }

    static void onGroupUpdateSaved(ParseException e) {
        if (e != null) L.e("ipsmap", "group update: " + e.getMessage());
    }

    @Override
    public void queryMyGroupSuccess(String groupId, List<LocationShare> members) {
        // Answers for another group, or before the popup exists, are dropped.
        if (!groupId.equals(myGroupId) || groupPopup == null) return;
        List<LocationRegionData> list = new ArrayList<>();
        // A member counts as active when their row was updated within the last 5 minutes (300000
        // ms): at now = 1000000 the limit is 700000, so an update at 800000 is active and one at
        // 600000 is not.
        long activeSince = System.currentTimeMillis() - 5 * 60 * 1000;
        for (LocationShare m : members) {
            list.add(new LocationRegionData(m.getString("name"), m.getString("floorName"), m.getDouble("longitude"), m.getDouble("latitude"),
                    m.getObjectId(), m.getUpdatedAt() != null && m.getUpdatedAt().getTime() > activeSince));
        }
        groupPopup.updateRegions(list);
    }

    /** a member tapped: show where they are */
    static void onGroupItemClick(IpsMapActivity activity, int position) {
        // Positions outside the list are ignored, and so is a member who has never posted a floor.
        if (position < 0 || position >= activity.groupMembers.size()) return;
        LocationRegionData m = activity.groupMembers.get(position);
        if (m.getFloorName() == null) return;
        activity.sailsMapView.setMode(SAILSMapView.GENERAL);
        activity.sailsMapView.loadFloorMap(m.getFloorName());
        activity.sailsMapView.setAnimationMoveMapTo(new GeoPoint(m.getLatitude(), m.getLongitude()));
    }

    /** the group popup's close: leave the group? */
    static void onGroupCloseClick(IpsMapActivity activity, View view) {
        // Confirming runs onBackPressNegative below, which dismisses the dialog and quits the
        // group; cancelling only dismisses it.
        new AlertDialog.Builder(activity).setTitle(R.string.ipsmap_quit_group)
                .setPositiveButton(R.string.ipsmap_confirm, BackPressNegativeListener.create(activity))
                .setNegativeButton(R.string.ipsmap_cancel, BackPressNeutralListener.getInstance()).show();
    }

    static void onBackPressNegative(IpsMapActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.quitGroup();
    }

    static void onBackPressNeutral(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void quitGroup() {
        // The refresh loop stops at once; the local group state is cleared only after the quit
        // flag is saved.
        handler.removeCallbacks(groupRefresh);
        if (myShare != null) {
            myShare.put("isQuit", true);
            myShare.saveInBackground(GroupExitSaveCallback.create(this));
        }
    }

    static void onGroupExitSaved(IpsMapActivity activity, ParseException e) {
        // On a failed save the group id, row and popup stay, so the user is still shown as in the
        // group.
        if (e != null) {
            T.showShort(e.getMessage());
            return;
        }
        activity.myGroupId = null;
        activity.myShare = null;
        // Forgetting the stored code keeps restoreGroup from rejoining on the next start.
        activity.getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove("group_" + activity.projectId).apply();
        if (activity.groupPopup != null) activity.groupPopup.dismiss();
    }

    /** the group popup's share: invite with the group's code */
    static void onGroupShareClick(IpsMapActivity activity, View view) {
        // The invite link carries the project id, the group code and the host app's scheme as
        // query parameters.
        String url = activity.getString(R.string.ipsmap_share_base_url) + "?map_id=" + activity.projectId + "&group_id=" + activity.myGroupId
                + "&scheme=" + IpsMapSDK.app.getScheme();
        activity.shareDialog = new ShareDialog(activity, activity.getString(R.string.ipsmap_group_invite, activity.myGroupId),
                activity.project.getName(), url, null, "locShare", v -> { });
        activity.shareDialog.show(activity.flMap);
    }

    /** a group kept from an earlier start: still joined? */
    void restoreGroup() {
        // A stored code is only a hint: the group is rejoined only if this device's row for the
        // project and code is not marked quit.
        String groupId = getSharedPreferences(PREFS, MODE_PRIVATE).getString("group_" + projectId, null);
        if (groupId == null) return;
        ParseQuery.getQuery(LocationShare.class)
                .whereEqualTo("project", ParseObject.createWithoutData("MappingProject", projectId))
                .whereEqualTo("groupId", groupId)
                .whereEqualTo("deviceId", IpsUtils.getDeviceID())
                .whereNotEqualTo("isQuit", true)
                .findInBackground(FindDoneBridge.create(this, groupId));
    }

    static void onGroupShareLoaded(IpsMapActivity activity, String groupId, List<LocationShare> list, ParseException e) {
        // A found row is reused as myShare; an empty answer forgets the stored code, while a query
        // error keeps it for the next start.
        if (e == null && !list.isEmpty()) {
            activity.myShare = list.get(0);
            activity.enterGroup(groupId);
        } else if (e == null) {
            activity.getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove("group_" + activity.projectId).apply();
        }
    }

    /** joining: the code typed in JoinDialog */
    static void onIpsMapTextSelect(IpsMapActivity activity, String code) {
        // The answer arrives in queryGroupInfoSuccess, which leaves any current group and joins
        // this one.
        activity.presenter.queryGroupInfo(activity.projectId, code);
    }

    static void onIpsMapDismiss(IpsMapActivity activity, DialogInterface dialog) {
        // Closing the join dialog puts the bottom bar back above the location sheet.
        activity.showRlBottomAnimation();
    }

    // ---- MapDataView ----

    @Override
    public void queryNavPhotoSuccess(ArrayList<PhotoData> photos) {
        navPhotos = photos;
    }

    @Override
    public void queryPOIByContentSuccess(String content, ArrayList<LocationRegionData> results) {
        // The answer may come off the UI thread, so the list is built through runOnUiThread.
        searchResults = results;
        runOnUiThread(QueryPoiBridge.create(this));
    }

    /** the search results under the map: a row shows the place, "go" routes to it */
    static void onQueryPoiSuccess(IpsMapActivity activity) {
        // An empty result shows a message and keeps the old list; otherwise a new adapter replaces
        // the old one.
        if (activity.searchResults.isEmpty()) {
            T.showShort(R.string.ipsmap_no_result);
            return;
        }
        ItemAdapter adapter = new ItemAdapter(activity.searchResults);
        RegionSearchItemFactory factory = new RegionSearchItemFactory(activity, activity.getString(R.string.ipsmap_go));
        // Both listeners get the list that is in searchResults now; a later search replaces the
        // field but not the list these rows read from.
        factory.setClickListener(ResultSelectFirstListener.create(activity, activity.searchResults));
        factory.setItemClickListener(ResultSelectSecondListener.create(activity, activity.searchResults));
        adapter.addItemFactory(factory);
        activity.rvResult.setAdapter(adapter);
        activity.rvResult.setVisibility(View.VISIBLE);
    }

    static void onResultSelectFirst(IpsMapActivity activity, ArrayList<LocationRegionData> results, int position) {
        activity.rvResult.setVisibility(View.GONE);
        activity.selectRegion(activity.toRegion(results.get(position)));
    }

    static void onResultSelectSecond(IpsMapActivity activity, ArrayList<LocationRegionData> results, int position) {
        activity.setTarget(activity.toRegion(results.get(position)));
    }

    /** deep link: the POI whose link is request_target_id becomes the target */
    static void runTargetLink(IpsMapActivity activity) {
        // The loading dialog is handed to the presenter, and the answer comes back in
        // queryPOIByLinkSuccess.
        activity.presenter.loadPOIByLink(activity.projectId, activity.getIntent().getStringExtra(EXTRA_REQUEST_TARGET_ID), new LoadingDialog(activity));
    }

    @Override
    public void queryPOIByLinkSuccess(POI poi) {
        // The POI goes through toRegion, so an engine region with the same name on its floor is
        // preferred to a bare point.
        setTarget(toRegion(new LocationRegionData(poi.getName(), poi.getFloorName(), poi.getLongitude(), poi.getLatitude())));
    }

    @Override
    public void queryAndroidLSRSuccess(ArrayList<AndroidLSRData> files) {
        // the cache answers first, then the network: the second answer refreshes the open list
        if (lsrDialog != null && lsrDialog.isShowing()) {
            lsrAdapter.setItems(files);
            return;
        }
        // The list view is built once per dialog, with a fixed id, and each row's download action
        // calls download.
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.rv_lsr);
        list.setLayoutManager(new LinearLayoutManager(this));
        lsrAdapter = new ItemAdapter(files);
        lsrAdapter.addItemFactory(new AndroidLsrItemFactory(this, this::download));
        list.setAdapter(lsrAdapter);
        lsrDialog = new AlertDialog.Builder(this).setTitle(R.string.ipsmap_lsr_files).setView(list)
                .setNegativeButton(R.string.ipsmap_cancel, BackPressSkipListener.getInstance()).show();
    }

    /** a positioning data file, downloaded into the app's download folder */
    void download(AndroidLSRData data) {
        // The download manager saves the file into the app's own external Downloads folder, under
        // the item's name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getFile().getUrl()));
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, data.getName());
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        T.showShort(getString(R.string.ipsmap_downloading, data.getName()));
    }

    // ---- clicks of the map screen ----

    /** back arrow */
    static void onInitViewTopClick(IpsMapActivity activity, View view) {
        activity.onBackPressed();
    }

    /** locate me: back to my floor, centred and following */
    static void onLocateClick(IpsMapActivity activity, View view) {
        // Without a fix there is no floor to return to, so a message is shown instead.
        if (!activity.isLocationFix()) {
            T.showShort(R.string.ipsmap_not_in_this_building);
            return;
        }
        activity.sailsMapView.loadCurrentLocationFloorMap();
        activity.sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
        // Zoom goes back to the project's navigation zoom.
        activity.sailsMapView.getMapViewPosition().setZoomLevel((byte) activity.project.getNavigationZoom());
    }

    static void onFootprintClick(IpsMapActivity activity, View view) {
        IpsFootprintActivity.launch(activity, activity.projectId);
    }

    /** join a group by its code */
    static void onGroupClick(IpsMapActivity activity, View view) {
        // The join dialog is built once and reused.
        if (activity.joinDialog == null)
            activity.joinDialog = new JoinDialog(activity, IpsMapTextSelectListener.create(activity), IpsMapDismissListener.create(activity));
        activity.joinDialog.show();
    }

    /** the positioning data files of the building */
    static void onInitViewSecondClick(IpsMapActivity activity, View view) {
        if (activity.project == null) return;
        // The building id is passed for both of the last two arguments, together with a new empty
        // list; the answer arrives in queryAndroidLSRSuccess.
        activity.presenter.queryAndroidLSR(new ArrayList<AndroidLSRData>(), activity.project.getBuildingId(), activity.project.getBuildingId());
    }

    /** stop car, or find the parked car */
    static void onInitViewThirdClick(IpsMapActivity activity, View view) {
        CarCheckData car = activity.carCheckDatas;
        // A parked car that is not yet found opens the find-car dialog; any other record opens the
        // stop-car dialog.
        if (car.isHasStop() && !car.getFinish()) {
            final FindCarDialog[] dialog = new FindCarDialog[1];
            dialog[0] = new FindCarDialog(activity, car, v -> {
                dialog[0].dismiss();
                // Routing to the car looks up the stored label on the stored floor through
                // toRegion; the coordinates 0, 0 are used only when no region matches.
                activity.setTarget(activity.toRegion(new LocationRegionData(car.getRegionName(), car.getFloor(), 0, 0)));
            }, v -> {
                dialog[0].dismiss();
                // Marking the car found keeps its place and time but sets the finish flag, which
                // hides its marker and switches the button back to stop-car.
                activity.saveCar(new CarCheckData(car.getRegionName(), car.getFloor(), true, true, car.getUpdatedAt()));
                activity.ivFindOrStopCar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ipsmap_stop_car));
                activity.ivFindOrStopCar.setVisibility(View.VISIBLE);
                activity.ivRepunchClock.setVisibility(View.GONE);
                activity.showCarMarker();
            });
            dialog[0].show();
        } else {
            activity.showStopCarDialog();
        }
    }

    /** re-punch: record the car again where the user stands now */
    static void onInitViewFourthClick(IpsMapActivity activity, View view) {
        // Opens the same dialog as stopping the car, so a new record replaces the old one.
        activity.showStopCarDialog();
    }

    /** "go there" for the place in the bottom bar */
    static void onIpsMapClick(IpsMapActivity activity, View view) {
        // Nothing happens when no place is selected.
        if (activity.selectedRegion != null) activity.setTarget(activity.selectedRegion);
    }

    /** back arrow of the route preview */
    static void onIpsMapFirstClick(IpsMapActivity activity, View view) {
        activity.navStatus = 0;
        activity.updateNavStatus();
    }

    /** start navigation from the preview */
    static void onIpsMapViewClick(IpsMapActivity activity, View view) {
        // Guiding needs a planned route, which isRouteSuccess confirms.
        if (!activity.isRouteSuccess) {
            T.showShort(activity.getString(R.string.ipsmap_route_fail));
            return;
        }
        // The start sentinel decides between guiding from my location (4) and from a chosen start
        // (5); updateNavStatus hides the preview before initNavigation shows the banners.
        activity.navStatus = activity.startRegion == PathRoutingManager.MY_LOCATION ? 4 : 5;
        activity.updateNavStatus();
        activity.initNavigation();
    }

    static void onIpsMapToggle(IpsMapActivity activity, boolean on) {
        activity.isVolumeOn = on;
        // Turning the sound off also stops speech already in progress.
        if (!on) activity.voiceManager.stop();
    }

    /** the zoom buttons; while guiding they stop the automatic navigation zoom */
    static void onIpsMapIntValue(IpsMapActivity activity, int value) {
        activity.sailsMapView.getMapViewPosition().setZoomLevel((byte) value);
        // During guidance the chosen zoom is remembered in userNavigatingZoom.
        if (activity.navStatus == 4 || activity.navStatus == 5) activity.userNavigatingZoom = value;
    }

    static void onWheelItemSelected(IpsMapActivity activity, WheelPicker picker, Object data, int position) {
        activity.sailsMapView.setMode(SAILSMapView.GENERAL);
        // The picker position indexes floorNumbers directly, since the picker holds the same
        // floors in the same order.
        activity.sailsMapView.loadFloorMap(activity.floorNumbers.get(position));
    }

    static void onSpeechResult(IpsMapActivity activity, String text) {
        activity.presenter.searchPOI(activity.projectId, text);
    }

    @Override
    public void doSDCardAndRecordAudio() {
        // Entry for starting speech input; recognised text goes to onSpeechResult, which hands it
        // to the presenter's search.
        startSpeechDialog(SpeechResultListener.create(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO && hasPermission(permissions)) doSDCardAndRecordAudio();
    }

    // ---- engine and map view callbacks ----

    /** the user's floor changed: the followed map goes with them */
    static void onLocationFloorChanged(IpsMapActivity activity, String floor) {
        // The engine may call from another thread, so the work runs on the UI thread; the map
        // follows to the new floor only while it is locked on the user.
        activity.runOnUiThread(() -> {
            if (activity.sailsMapView.isCenterLock()) activity.sailsMapView.loadFloorMap(floor);
            activity.showFloorChangeAnimation();
        });
    }

    static void onMapModeChanged(IpsMapActivity activity, int mode) {
        // The locate button shows as selected while the LOCATION_CENTER_LOCK bit is set in the
        // mode.
        activity.ivLocate.setSelected((mode & SAILSMapView.LOCATION_CENTER_LOCK) != 0);
    }

    static void onRotationChanged(IpsMapActivity activity) {
        // The compass icon turns opposite to the map, so it keeps pointing north.
        activity.ivCompass.setRotation(-activity.sailsMapView.getRotationAngle());
    }

    static void onNothingClick(IpsMapActivity activity) {
        // Tapping empty map clears the selection only while idle.
        if (activity.navStatus == 0) activity.selectRegion(null);
    }

    /** a place tapped: shown below; in the preview, asked to become the target */
    static void onMapRegionClick(IpsMapActivity activity, List<LocationRegion> regions) {
        // Only the first region tapped counts, and an unlabelled one is ignored.
        if (regions == null || regions.isEmpty() || regions.get(0).label == null) return;
        LocationRegion region = regions.get(0);
        // In the preview a tap asks to make the place the target; while guiding or after arrival
        // taps are ignored.
        if (activity.navStatus == 3) {
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ipsmap_set_target, region.label))
                    .setPositiveButton(R.string.ipsmap_confirm, MapDialogBridge.create(activity, region.label))
                    .setNegativeButton(R.string.ipsmap_cancel, MapDialogDismissBridge.getInstance()).show();
        } else if (activity.navStatus == 0) {
            activity.selectRegion(region);
        }
    }

    static void onMapDialogClick(IpsMapActivity activity, String name, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Labels can repeat across floors: a match on the browsed floor wins, otherwise the first
        // match anywhere; no match changes nothing.
        List<LocationRegion> found = activity.sails.findRegionByLabel(name);
        String floor = activity.sailsMapView.getCurrentBrowseFloorName();
        for (LocationRegion r : found) {
            if (r.getFloorName().equals(floor)) {
                activity.setTarget(r);
                return;
            }
        }
        if (!found.isEmpty()) activity.setTarget(found.get(0));
    }

    static void onMapDialogDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** the map dragged while guiding: it re-centres on the user after a while */
    static void onMapMove(IpsMapActivity activity, int dx, int dy) {
        // Only guidance from my location recenters; each drag restarts the 8 s wait, so drags at 0
        // s and 5 s recenter at 13 s.
        if (activity.navStatus == 4) {
            activity.handler.removeCallbacks(activity.recenter);
            activity.handler.postDelayed(activity.recenter, 8000);
        }
    }

    /**
     * Single instance, so removeCallbacks in onMapMove cancels the pending recenter.
     */
    final Runnable recenter = RecenterRunnable.create(this);

    static void runRecenter(IpsMapActivity activity) {
        // The follow mode comes back only while still guiding from my location and still fixed.
        if (activity.navStatus == 4 && activity.isLocationFix())
            activity.sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
    }

    /** still no fix after the engine started */
    static void runLocatingHint(IpsMapActivity activity) {
        if (!activity.isLocationFix()) T.showShort(R.string.ipsmap_locating);
    }

    /** BLE scanning failed: offer to reset Bluetooth */
    static void onScanFail(IpsMapActivity activity, int errorCode) {
        // The scan failure may arrive off the UI thread; the dialog shows the engine's error code.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ipsmap_scan_fail, errorCode))
                .setPositiveButton(R.string.ipsmap_confirm, IpsMapDialogClickListener.create(activity))
                .setNegativeButton(R.string.ipsmap_cancel, IpsMapDialogConfirmListener.getInstance()).show());
    }

    static void onIpsMapDialogClick(IpsMapActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Confirming resets Bluetooth scanning; ResetFinishListener carries the end of the reset.
        activity.sails.resetBLEProcedure(ResetFinishListener.create(activity));
    }

    static void onIpsMapDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void onResetFinish(IpsMapActivity activity) {
        activity.runOnUiThread(() -> {
            T.showShort(R.string.ipsmap_ble_reset);
            // After the reset, positioning starts again if it is not running.
            if (!activity.sails.isLocationEngineStarted()) activity.sails.startLocatingEngine();
        });
    }

    // ---- back and exit ----

    @Override
    public void onBackPressed() {
        // Back is handled in order: end guiding (after asking), leave the preview or arrival, hide
        // the search list, offer to return my location, and only then leave the screen.
        if (navStatus == 4 || navStatus == 5) {
            confirmEndNavigation();
        } else if (navStatus == 3 || navStatus == 6) {
            navStatus = 0;
            updateNavStatus();
        } else if (rvResult.getVisibility() == View.VISIBLE) {
            rvResult.setVisibility(View.GONE);
        } else if ("result_select_my_location".equals(requestType)) {
            // A caller that asked for my location is asked whether to send it back;
            // onBackPressCancel does the sending.
            new AlertDialog.Builder(this).setTitle(R.string.ipsmap_use_my_location)
                    .setPositiveButton(R.string.ipsmap_confirm, BackPressCancelListener.create(this))
                    .setNegativeButton(R.string.ipsmap_cancel, BackPressDismissListener.getInstance()).show();
        } else {
            super.onBackPressed();
        }
    }

    /** during navigation: end it? */
    void confirmEndNavigation() {
        // Confirming runs onBackPressOk, which returns to idle.
        new AlertDialog.Builder(this).setTitle(R.string.ipsmap_end_nav)
                .setPositiveButton(R.string.ipsmap_confirm, BackPressOkListener.create(this))
                .setNegativeButton(R.string.ipsmap_cancel, BackPressDismissListener.getInstance()).show();
    }

    static void onBackPressOk(IpsMapActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.navStatus = 0;
        activity.updateNavStatus();
    }

    static void onBackPressDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** "select my location": my position goes back to the caller; without a fix it stays open */
    static void onBackPressCancel(IpsMapActivity activity, DialogInterface dialog, int which) {
        // Without a fix there is nothing to return, so the screen stays open; otherwise floor,
        // floor description, latitude and longitude go back with RESULT_OK.
        dialog.dismiss();
        if (!activity.isLocationFix()) {
            T.showShort(R.string.ipsmap_not_in_this_building);
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_floor", activity.sails.getFloor());
        data.putExtra("result_floor_desc", activity.sails.getFloorDescription(activity.sails.getFloor()));
        data.putExtra("result_lat", activity.sails.getLatitude());
        data.putExtra("result_lng", activity.sails.getLongitude());
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }

    static void onBackPressSkip(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view resumes after the activity and pauses before it, the reverse order.
        sailsMapView.onResume();
    }

    @Override
    protected void onPause() {
        sailsMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending task also stops the group refresh, the recenter, the locating
        // hint and the photo dismiss.
        handler.removeCallbacksAndMessages(null);
        // the photo's dismiss task was dropped with the handler's messages
        showingFloorPhoto = false;
        // Positioning is stopped only if the engine exists and is running.
        if (sails != null && sails.isLocationEngineStarted()) sails.stopLocatingEngine();
        navTopDialog.hide();
        navBottomDialog.dismiss();
        navPreTopDialog.hide();
        navPreBottomDialog.hide();
        progressDialog.dismissDialog();
        if (groupPopup != null) groupPopup.dismiss();
        // Speech resources are released before the activity is torn down.
        voiceManager.release();
        super.onDestroy();
    }

    /**
     * A filled 24 by 24 oval of the given colour, used as the start (green) and target (red)
     * markers.
     */
    private static Drawable dot(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setSize(24, 24);
        return d;
    }
}
