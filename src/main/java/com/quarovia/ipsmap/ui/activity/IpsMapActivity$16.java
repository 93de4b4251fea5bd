package com.quarovia.ipsmap.ui.activity;

import android.animation.ObjectAnimator;
import android.text.TextUtils;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.quarovia.ipsmap.ui.widget.LocationSheet;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.MixpanelEvent;
import com.quarovia.location.ipsmap.utils.T;
import com.fenrovia.engine.LocationRegion;
import com.fenrovia.engine.PathRoutingManager;
import com.fenrovia.engine.SAILS;
import com.fenrovia.engine.SAILSMapView;
import com.fenrovia.engine.core.model.GeoPoint;

/**
 * Location listener for the map screen. It drives building-change animations, the car parking
 * prompts, map floor following, tracking events and the one-time setup on the first fix.
 */
class IpsMapActivity$16 implements SAILS.OnLocationChangeEventListener {

    /**
     * The last non-null building region. An update with no building region keeps the previous one,
     * so leaving coverage briefly does not count as a building change.
     */
    LocationRegion lastLocationRegion;
    final IpsMapActivity this$0;

    @Override
    public void OnLocationChange() {
        if (this$0.isLocationFix()) {
            LocationRegion currentBuildingRegion = this$0.sails.getCurrentInBuildingName();
            // On the first fix, the building name is stored for the greeting text built further
            // down. Later fixes animate only when the building label actually changes.
            if (this$0.isFirstLocationFix && currentBuildingRegion != null)
            {
                this$0.currentBuildingName = this$0.sails.getCurrentInBuildingName().label;
                this$0.showFloorChangeAnimation();
            } else
            if (lastLocationRegion != null && currentBuildingRegion != null && !lastLocationRegion.label.equals(currentBuildingRegion.label))
                this$0.showFloorChangeAnimation();
            if (currentBuildingRegion != null)
                lastLocationRegion = currentBuildingRegion;
            // the parking state is only re-checked every 29 location updates
            this$0.scanCarCheckTime = 1 + this$0.scanCarCheckTime;
            // The counter advances only while the location is fixed. Without a fix, the parking
            // check in the outer else runs on every update.
            if (this$0.scanCarCheckTime == 29)
            {
                this$0.scanCarCheckTime = 0;
                if ((this$0.carCheckDatas.getFinish() || !this$0.carCheckDatas.isHasStop()) && this$0.navStatus == 0)
                {
                    if (this$0.sails.isInParkingArea(this$0.sails.getLongitude(), this$0.sails.getLatitude(), this$0.sails.getFloor()) != null)
                    {
                        // In a parking area with no car stored, or the stored one found, show the stop-car button and
                        // hide the re-punch button (8 is View.GONE, 0 is View.VISIBLE).
                        this$0.ivFindOrStopCar.setImageDrawable(this$0.getResources().getDrawable(com.quarovia.ipsmap.R.drawable.ipsmap_stop_car));
                        this$0.ivRepunchClock.setVisibility(8);
                        this$0.ivFindOrStopCar.setVisibility(0);
                    }
                } else
                if (!this$0.carCheckDatas.getFinish() && this$0.carCheckDatas.isHasStop() && this$0.navStatus == 0)
                {
                    L.e("sssss1", "findcar");
                    this$0.ivFindOrStopCar.setImageDrawable(this$0.getResources().getDrawable(com.quarovia.ipsmap.R.drawable.ipsmap_iv_findcar));
                    this$0.ivRepunchClock.setVisibility(0);
                    this$0.ivFindOrStopCar.setVisibility(0);
                    this$0.showCarMarker();
                }
            }
        } else
        if ((this$0.carCheckDatas.getFinish() || !this$0.carCheckDatas.isHasStop()) && this$0.navStatus == 0)
        {
            if (this$0.sails.isInParkingArea(this$0.sails.getLongitude(), this$0.sails.getLatitude(), this$0.sails.getFloor()) != null)
            {
                this$0.ivFindOrStopCar.setImageDrawable(this$0.getResources().getDrawable(com.quarovia.ipsmap.R.drawable.ipsmap_stop_car));
                this$0.ivRepunchClock.setVisibility(8);
                this$0.ivFindOrStopCar.setVisibility(0);
            }
        } else
        if (!this$0.carCheckDatas.getFinish() && this$0.carCheckDatas.isHasStop() && this$0.navStatus == 0)
        {
            L.e("sssss1", "findcar");
            this$0.ivFindOrStopCar.setImageDrawable(this$0.getResources().getDrawable(com.quarovia.ipsmap.R.drawable.ipsmap_iv_findcar));
            this$0.ivRepunchClock.setVisibility(0);
            this$0.ivFindOrStopCar.setVisibility(0);
            this$0.showCarMarker();
        }
        // With center lock on, the map follows the user to their floor when the floor being
        // browsed differs.
        if (this$0.sailsMapView.isCenterLock() && this$0.isLocationFix() && !this$0.sails.getFloor().equals(this$0.sailsMapView.getCurrentBrowseFloorName()))
        {
            this$0.sailsMapView.loadCurrentLocationFloorMap();
            // The string form of the navigation zoom must parse as a byte. For example, 19 works,
            // but 200 or 19.5 throws NumberFormatException.
            this$0.sailsMapView.getMapViewPosition().setZoomLevel(Byte.parseByte((new StringBuilder()).append("").append(this$0.project.getNavigationZoom()).toString()));
        }
        if (this$0.isLocationFix())
        {
            boolean isInMapNow = this$0.sailsMapView.isInMap(new GeoPoint(this$0.sails.getLatitude(), this$0.sails.getLongitude()));
            // The event is sent only when the in-map state flips, not on every update.
            if (isInMapNow != this$0.isInThisMap)
            {
                this$0.isInThisMap = isInMapNow;
                MixpanelEvent.isInThisMap(this$0.isInThisMap);
            }
            // Time-to-first-fix is tracked at most once per activity.
            if (!this$0.istimeLocationFix)
            {
                MixpanelEvent.timeLocationFixTrack();
                this$0.istimeLocationFix = true;
            }
            // One-time setup. isFirstLocationFix is cleared at the end of this block, so
            // everything inside runs for the first fixed update only.
            if (this$0.isFirstLocationFix)
            {
                if (!this$0.sailsMapView.isCenterLock())
                    this$0.sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
                this$0.sailsMapView.getMapViewPosition().setZoomLevel(Byte.parseByte((new StringBuilder()).append("").append(this$0.project.getNavigationZoom()).toString()));
                // The floor picker is only useful when the project has more than one floor.
                if (this$0.floorNumbers.size() > 1)
                {
                    this$0.wheelPicker.setVisibility(0);
                    this$0.wheelPicker.setSelectedItemPosition(this$0.getPositionByFloorName(this$0.project.getFloorName()));
                }
                String locString = "\u60A8\u5728";
                if (this$0.currentBuildingName != null)
                    locString = (new StringBuilder()).append("\u60A8\u5728").append(this$0.currentBuildingName).toString();
                this$0.showFloorChangeAnimation();
                // The location sheet and its greeting are shown only when an SDK config exists.
                if (IpsMapSDK.getConfig() != null)
                {
                    locString = (new StringBuilder()).append(locString).append(this$0.sails.getFloorDescription(this$0.sails.getFloor())).toString();
                    // The sheet is built once and reused. Its two callbacks check for a fix again,
                    // because the user may tap after the fix is lost.
                    if (this$0.myLocationDialog == null)
                    {
                        this$0.myLocationDialog = new LocationSheet(this$0.context, this$0.findViewById(com.quarovia.ipsmap.R.id.ll_my_loc), locString,
                                v -> {
                                    if (!this$0.isLocationFix()) {
                                        T.showShort(R.string.ipsmap_not_in_this_building);
                                    } else {
                                        MixpanelEvent.locShareMyLocation();
                                        this$0.myLocationDialog.hide();
                                        this$0.showRlBottomAnimation();
                                        String shareTitle = this$0.project.getName() + "(" + this$0.sails.getFloorDescription(this$0.sails.getFloor())
                                                + ")";
                                        String shareUrl = this$0.getString(R.string.ipsmap_share_base_url) + "?map_id=" + this$0.project.getObjectId()
                                                + "&loc_name=\u597d\u53cb\u7684\u4f4d\u7f6e&loc_floor=" + this$0.sails.getFloor() + "&lat="
                                                + this$0.sails.getLatitude() + "&lng=" + this$0.sails.getLongitude() + "&app_name="
                                                + Constants.getAppName(this$0.context) + "&pkg_name=" + this$0.getPackageName() + "&scheme="
                                                + IpsMapSDK.app.getScheme();
                                        this$0.shareDialog = new ShareDialog(this$0.context, shareTitle,
                                                "\u597d\u53cb\u7684\u4f4d\u7f6e", shareUrl, null, "myLocation", shareView -> {
                                                    // Closing the share dialog resets the navigation
                                                    // status to 0 and refreshes the UI.
                                                    this$0.navStatus = 0;
                                                    this$0.updateNavStatus();
                                                });
                                        this$0.shareDialog.show(this$0.flMap);
                                        // slide the bottom bar up above the share dialog
                                        ObjectAnimator.ofFloat(this$0.rlBottom, "translationY",
                                                new float[]{this$0.rlBottom.getTranslationY(), -this$0.shareDialog.getPopupHeight()}).setDuration(300L)
                                                .start();
                                    }
                                },
                                v -> {
                                    if (!this$0.isLocationFix()) {
                                        T.showShort(R.string.ipsmap_not_in_this_building);
                                    } else {
                                        this$0.myLocationDialog.hide();
                                        this$0.showRlBottomAnimation();
                                        this$0.createGroup();
                                    }
                                });
                        this$0.myLocationDialog.setStateListener(state -> {
                            // Only states 3 and 4 bring the bottom bar back. Other states are
                            // ignored.
                            switch (state) {
                                case 3:
                                case 4:
                                    this$0.showRlBottomAnimation();
                                    break;
                                default:
                                    break;
                            }
                        });
                    }
                    // The sheet pops up automatically only when no navigation is in progress
                    // (status 0).
                    if (this$0.navStatus == 0)
                    {
                        this$0.showMyLocDialog(true);
                        this$0.showRlBottomAnimation();
                    }
                }
                // In status 3 a start point is settled: ask when another start is already set, use
                // the current location when the box is empty, otherwise keep the typed start.
                if (this$0.navStatus == 3)
                {
                    String fromStr = this$0.navPreTopDialog.getBoxStartAddress();
                    if (this$0.isLocationFix() && !TextUtils.isEmpty(fromStr) && !"\u6211\u7684\u4F4D\u7F6E".equals(fromStr))
                    {
                        // a different start point was chosen: ask whether to use the current location instead
                        ConfirmCenterDialog dialog = new ConfirmCenterDialog(this$0.context, "\u786E\u8BA4", "\u53D6\u6D88", "\u60A8\u662F\u5426\u5C06\u6211\u7684\u4F4D\u7F6E\u8BBE\u7F6E\u4E3A\u8D77\u70B9");
                        dialog.setStartClickListener(new IpsMapActivity$16$1(this, dialog));
                        dialog.setTargetClickListener(new IpsMapActivity$16$2(this, dialog));
                        dialog.show();
                    } else
                    if (TextUtils.isEmpty(fromStr))
                    {
                        this$0.setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                        this$0.showPathRoute();
                        this$0.navPreBottomDialog.showForYouNavAddressAnimation(true);
                        this$0.navPreTopDialog.setBoxStartAddress(this$0.getString(com.quarovia.ipsmap.R.string.ipsmap_my_location));
                        this$0.navPreTopDialog.setBoxStartDetail(this$0.sails.getFloorDescription(this$0.sails.getFloor()));
                    } else
                    {
                        // The typed start is kept and the suggestion animation is turned off.
                        this$0.navPreBottomDialog.showForYouNavAddressAnimation(false);
                        this$0.navPreTopDialog.setBoxStartAddress(fromStr);
                    }
                }
                // Runs only when this screen was opened to select the user's location. navMode
                // becomes 1, or 2 for WiFi projects.
                if (this$0.navMode != 0 && !this$0.sails.getFloor().equals(this$0.sailsMapView.getCurrentBrowseFloorName()) && "result_select_my_location".equals(this$0.requestType))
                {
                    if (this$0.sails != null && this$0.floorNumbers.size() > 1)
                    {
                        this$0.wheelPicker.setVisibility(0);
                        this$0.wheelPicker.setSelectedItemPosition(this$0.getPositionByFloorName(this$0.project.getFloorName()));
                    }
                    this$0.navMode = 1;
                    if (this$0.project != null && this$0.project.isWiFi())
                        this$0.navMode = 2;
                    this$0.updateNavMode();
                }
                this$0.isFirstLocationFix = false;
            }
        }
    }


    IpsMapActivity$16(IpsMapActivity this$0) {
        this.this$0 = this$0;
    }
}
