/*
 * Shows all projects as markers on a Mapbox map and lets the user zoom into one. Once the map is
 * ready, IpsMapSDK.getMapList triggers a rebuild of the markers from DataHolder. Each MapData
 * keeps the id of its marker, and clicks, info windows and the district sheet use that id to find
 * their data. Clicking a marker zooms in, shows the back button and, when its district holds more
 * than one project, opens a HospitalSheet listing them; clicking an info window opens that project
 * and resets the map. The back button's visibility also serves as the zoomed-in state that onClick
 * and onBackPressed check to return to the overview.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseActivity;
import com.quarovia.ipsmap.service.UpdateService;
import com.quarovia.ipsmap.ui.utils.ImageUtils;
import com.quarovia.ipsmap.ui.widget.HospitalSheet;
import com.quarovia.location.ipsmap.GetCallBack;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.parse.MapData;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.parse.ParseConfig;

import java.util.ArrayList;
import java.util.List;

public class  IpsMapAllProjectsActivity extends BaseActivity implements View.OnClickListener, MapboxMap.InfoWindowAdapter, MapboxMap.OnCameraIdleListener, MapboxMap.OnInfoWindowClickListener, MapboxMap.OnMapClickListener, MapboxMap.OnMarkerClickListener, OnMapReadyCallback {

    private ImageView backButton;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private List<MapData> mapDataList;
    private HospitalSheet districtPopup;

    private RelativeLayout topBar;
    private Marker selectedMarker;
    /**
     * Markers built in loadMapData; null until the first load succeeds, which the index loops
     * below check for.
     */
    List<Marker> markers;
    /**
     * Runs the delayed updateMarkerSelection posted in onCameraIdle; onDestroy removes every
     * pending post.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_map_all;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        topBar = findViewById(R.id.rl_top);
        mapView = findViewById(R.id.mapView);
        backButton = findViewById(R.id.iv_back);
        // From API 21 the top bar is pushed down by the status bar height, because setStatusBar
        // makes the status bar translucent.
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtils.getStatusBarHeight(context), 0, 0);
            topBar.setLayoutParams(params);
        }
        backButton.setOnClickListener(this);
        // MapView needs onCreate before getMapAsync; the lifecycle overrides below pass each later
        // stage on to it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mapView.setStyleUrl("mapbox://styles/mapowner/cj7rgfq1jaf0h2roc02b83fis");


    }

    @Override
    protected void initData() {
        // The update check runs only when the app's package name equals one fixed value.
        if (getPackageName().equals("com.quarovia.xundao")) {
            checkAppUpdate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        if (districtPopup != null) {
            districtPopup.collapse();
        }
        // Pending delayed selection updates are dropped so that none runs after the activity is
        // torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        // resetMap runs before loadMapData, so markers is still null and its deselect loop does
        // nothing; here it only sets the opening camera.
        resetMap();
        // Several info windows may be open at once; updateMarkerSelection relies on this to open
        // every window when zoomed in.
        this.mapboxMap.setAllowConcurrentMultipleOpenInfoWindows(true);
        this.mapboxMap.setOnMarkerClickListener(this);
        this.mapboxMap.setOnInfoWindowClickListener(this);
        this.mapboxMap.setOnMapClickListener(this);
        this.mapboxMap.setOnCameraIdleListener(this);
        this.mapboxMap.setInfoWindowAdapter(this);
        loadMapData();
    }

    private void resetMap() {
        // Clearing selectedMarker also makes any later onCancel of a marker's zoom animation
        // return early.
        selectedMarker = null;
        deselectAllMarkers();
        backButton.setVisibility(View.INVISIBLE);
        // A fixed wide overview at zoom 3.5 with no tilt, animated over 2000 ms.
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(33.85883092060848, 113.31953406935224)) // Sets the new camera position
                .zoom(3.5) // Sets the zoom
                .tilt(0) // Set the camera tilt
                .build(); // Creates a CameraPosition from the builder
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
        if (null != districtPopup) {
            districtPopup.collapse();
        }
    }


    private void setMarkerSelected(Marker marker, boolean isSelect) {
        if (isSelect) {
            // Several windows may be open at once, so all others are closed first and only this
            // marker's window stays open.
            deselectAllMarkers();
            mapboxMap.selectMarker(marker);
        } else {
            mapboxMap.deselectMarker(marker);
        }
    }

    private void deselectAllMarkers() {
        for (int i = 0; markers != null && i < markers.size(); i++) {
            mapboxMap.deselectMarker(markers.get(i));
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull final Marker marker) {
        // The back button stays hidden until the zoom animation below finishes or is cancelled.
        backButton.setVisibility(View.INVISIBLE);
        selectedMarker = marker;
        setMarkerSelected(selectedMarker, true);

        for (int i = 0; mapDataList != null && i < mapDataList.size(); i++) {
            MapData mapData = mapDataList.get(i);
            // Marker ids are matched against the ids stored in loadMapData; the loop stops at the
            // first match.
            if (mapData.getMarkerId() == marker.getId()) {
                final List<MapData> districtProjects = findDistrictProjects(mapData.getDistrictName(), mapData.getObjectId());


                final CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(mapData.getLat(), mapData.getLng())) // Sets the new camera position
                        .zoom(11) // Sets the zoom
                        .tilt(60) // Set the camera tilt
                        .build(); // Creates a CameraPosition from the builder
                // Zooms to the project at zoom 11 with tilt 60 over 3000 ms.
                mapboxMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition), 3000, new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        // If selectedMarker changed during the animation, this callback does
                        // nothing; otherwise the camera jumps straight to the target. Example:
                        // click A, then B within 3 seconds; if A's animation is cancelled,
                        // selectedMarker is B, so A's callback returns. After resetMap,
                        // selectedMarker is null and A's callback also returns.
                        if (selectedMarker != marker) {
                            return;
                        }
                        backButton.setVisibility(View.VISIBLE);
                        mapboxMap.moveCamera(CameraUpdateFactory
                                .newCameraPosition(cameraPosition));
                    }

                    @Override
                    public void onFinish() {
                        backButton.setVisibility(View.VISIBLE);
                    }
                });

                // The list includes the clicked project itself, so a size above 1 means the
                // district has other projects. Otherwise any sheet left from an earlier click is
                // collapsed.
                if (districtProjects.size() > 1) {
                    LinearLayout mapDistrictPopupLayout = findViewById(R.id.ll_map_district);
                    // A new sheet is built on each such click. Picking a row finds the marker
                    // whose id matches that project's markerId and replays onMarkerClick on it,
                    // which builds the sheet again for the same district.
                    districtPopup = new HospitalSheet(context,
                            mapDistrictPopupLayout,
                            districtProjects,
                            position -> {
                                // jump to the marker of the project picked in the district list
                                for (Marker districtMarker : markers) {
                                    if (districtMarker.getId() == districtProjects.get(position).getMarkerId()) {
                                        onMarkerClick(districtMarker);
                                        break;
                                    }
                                }
                            });
                    districtPopup.expand();
                } else if (null != districtPopup) {
                    districtPopup.collapse();
                }
                break;
            }
        }
        // Returning true consumes the click, so the map's own marker handling does not also run.
        return true;
    }

    /**
     * find projects in the specified district
     *
     * @param districtName district name
     */
    private List<MapData> findDistrictProjects(String districtName, String objectId) {

        // Scans every project, clears its selected flag and collects those whose district name
        // equals districtName, flagging the one whose objectId matches. A null district on either
        // side never matches, so the result can be empty. Example: with three projects in one
        // district and the second one clicked, the result lists three with only the second
        // selected.
        List<MapData> results = new ArrayList<>();

        for (int i = 0; mapDataList != null && i < mapDataList.size(); i++) {
            MapData mapData = mapDataList.get(i);
            // The flag is cleared on every project, not only on matches, so a project from a
            // district clicked earlier does not stay selected.
            mapData.setSelected(false);
            String district = mapData.getDistrictName();
            if (district != null && districtName != null && districtName.equals(district)) {
                if (mapData.getObjectId().equals(objectId)) {
                    mapData.setSelected(true);
                }
                results.add(mapData);
            }
        }
        return results;
    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        // A fresh view is built on each call. It shows the default image, the name (as the marker
        // and the district list do), and an enter
        // arrow only while a marker is chosen. The picture replaces the default image only when
        // its URL is non-empty.
        LinearLayout layout = new LinearLayout(context);
        // The row is 80dp high and as wide as its content.
        int radius = DensityUtils.dp2px(context, 80);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, radius);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundResource(R.drawable.ipsmap_bg_info);


        ImageView imageView = new ImageView(context);
        int size = DensityUtils.dp2px(context, 35);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
        p.setMargins(DensityUtils.dp2px(context, 16), 0, 0, 0);
        p.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(p);
        imageView.setImageResource(R.drawable.ipsmap_img_default);
        layout.addView(imageView);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pp.setMargins(DensityUtils.dp2px(context, 16), 0, DensityUtils.dp2px(context, 16), 0);
        pp.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(pp);
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.ipsmap_tvBlack10));
        layout.addView(tv);

        if (selectedMarker != null) {
            ImageView iv = new ImageView(context);
            // The enter arrow is 70.9dp wide and 60dp high.
            iv.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtils.dp2px(context, 70.9f), (int) DensityUtils.dp2px(context, 60)));
            iv.setImageResource(R.drawable.ipsmap_bg_info_enter);
            layout.addView(iv);
        }

        // The label is found by matching marker ids; a marker with no match keeps the default
        // image and an empty label.
        for (int i = 0; mapDataList != null && i < mapDataList.size(); i++) {
            MapData mapData = mapDataList.get(i);
            if (mapData.getMarkerId() == marker.getId()) {
                tv.setText(mapDataList.get(i).getName());
                if (!TextUtils.isEmpty(mapData.getPicture()))
                    ImageUtils.load(context, mapDataList.get(i).getPicture(), imageView);
                break;
            }
        }

        return layout;
    }

    @Override
    public boolean onInfoWindowClick(@NonNull Marker marker) {
        // The project is opened first, then the map goes back to the overview; returning true
        // consumes the click.
        openProjectDetail(marker);
        resetMap();

        return true;
    }

    @Override
    public void onCameraIdle() {
        // Selection is applied again 500 ms after the camera stops. Each idle posts another run,
        // and onDestroy clears them all.
        handler.postDelayed(this::updateMarkerSelection, 500);
    }


    @Override
    public void onMapClick(@NonNull LatLng point) {
        // A tap on the map applies the same rule at once, reopening the chosen marker's window or
        // the windows that depend on zoom.
        updateMarkerSelection();
    }

    /* Helpers */

    private void loadMapData() {
        IpsMapSDK.getMapList(new GetCallBack() {
            @Override
            public void onSuccess(String json) {
                // Old markers and lists are replaced on each success, so marker ids from an
                // earlier load are never matched again.
                mapboxMap.clear();
                mapDataList = new ArrayList<>();
                markers = new ArrayList<>();
                try {
                    // The project list comes from DataHolder, not from the json argument. If
                    // reading it throws, a toast shows the error and no markers are added.
                    List<MapData> dataList = DataHolder.getInstance().getMapDataList();
                    mapDataList.addAll(dataList);
                } catch (Exception e) {
                    T.showLong(e.toString());
                }

                for (MapData mapData : mapDataList) {
                    // Projects with a zero latitude or longitude get no marker, and their markerId
                    // is left unchanged.
                    if (mapData.getLat() != 0 && mapData.getLng() != 0) {
                        Marker marker = mapboxMap.addMarker(new MarkerOptions().position(new LatLng(mapData.getLat(), mapData.getLng())).title(mapData.getName()).icon(IconFactory.getInstance(context).fromResource(R.drawable.ipsmap_marker_project)));
                        markers.add(marker);

                        // This stored id links each MapData to its marker for every later lookup.
                        mapData.setMarkerId(marker.getId());
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                // On failure the error is only printed, and the map keeps its previous markers.
                e.printStackTrace();
            }
        });
    }

    /**
     * Keeps the chosen marker's info window open; without one, opens all info windows
     * when zoomed in far enough and closes them otherwise
     */
    final void updateMarkerSelection() {

        // A chosen marker keeps its window open. Without one, zoom above 9 opens every window and
        // zoom 9 or lower closes them all; for example, after resetMap settles at zoom 3.5 all
        // windows close.
        if (null != selectedMarker) {
            mapboxMap.selectMarker(selectedMarker);
        } else {
            if (mapboxMap.getCameraPosition().zoom > 9) {
                for (int i = 0; markers != null && i < markers.size(); i++) {
                    mapboxMap.selectMarker(markers.get(i));
                }
            } else {
                for (int i = 0; markers != null && i < markers.size(); i++) {
                    mapboxMap.deselectMarker(markers.get(i));
                }
            }

        }
    }

    private void openProjectDetail(Marker marker) {
        for (int i = 0; mapDataList != null && i < mapDataList.size(); i++) {
            MapData data = mapDataList.get(i);
            if (data.getMarkerId() == marker.getId()) {

                // Opens the project by its objectId; a marker with no match opens nothing.
                IpsMapSDK.openIpsMapActivity(context, data.getObjectId());
                break;
            }
        }
    }

    private void checkAppUpdate() {
        int versionCode = Constants.getVersionCode(context);
        // Reads the update settings from Parse Config in the background; on error it only prints
        // the trace and shows no dialog.
        ParseConfig.getInBackground((config, e) -> {
            if (e != null) {
                e.printStackTrace();
            } else {
                String appUrl = config.getString("aos_app_url", "");
                String versionName = config.getString("aos_version_name", "");
                int latestVersionCode = config.getInt("aos_version_code");
                String appInfo = config.getString("aos_app_info", "");
                // below the minimum version the update cannot be skipped
                if (versionCode < config.getInt("aos_min_version_code") && versionCode < latestVersionCode) {
                    // Example: installed 5, minimum 6 and latest 8 give this non-cancelable dialog
                    // with only the download button; installed 7 gives the optional dialog below;
                    // installed 8 gives no dialog.
                    new AlertDialog.Builder(context).setTitle("\u661f\u9014v" + versionName)
                            .setMessage("\u68c0\u6d4b\u5230\u60a8\u7684\u7248\u672c\u5f88\u4f4e\u5fc5\u987b\u66f4\u65b0,\u624d\u53ef\u4ee5\u4f53\u9a8c\u6700\u65b0\u529f\u80fd!\n"
                            + appInfo).setCancelable(false)
                            .setPositiveButton("\u66f4\u65b0", (dialog, which) -> UpdateService.Builder.create(appUrl).build(context))
                            .show();
                } else if (versionCode < latestVersionCode) {
                    // Optional update: this dialog is also non-cancelable, but its negative button
                    // only closes it.
                    new AlertDialog.Builder(context).setTitle("\u661f\u9014v" + versionName)
                            .setMessage("\u68c0\u6d4b\u5230\u65b0\u7684\u7248\u672c,\u662f\u5426\u66f4\u65b0?\n" + appInfo)
                            .setCancelable(false)
                            .setPositiveButton("\u540e\u53f0\u4e0b\u8f7d", (dialog, which) -> UpdateService.Builder.create(appUrl).build(context))
                            .setNegativeButton("\u4e0b\u6b21\u518d\u8bf4", (dialog, which) -> {
                            }).show();
                }
            }
        });
    }


    @Override
    protected void setStatusBar() {
        // The translucent status bar is why initView offsets the top bar.
        com.quarovia.ipsmap.ui.utils.StatusBarUtils.setTranslucentStatus(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            resetMap();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible back button means a project is zoomed in, so back returns to the overview
        // instead of closing the screen.
        if (backButton.getVisibility() == View.VISIBLE) {
            resetMap();
        } else {
            super.onBackPressed();
        }
    }
}
