/*
 * Runs on each location update from the SAILS engine and drives the map screen from it, reading
 * and writing IpsMapActivity fields directly. With a fix, it tracks which building the user is in
 * and follows the user's floor while the map is center-locked. On a counter, it also re-checks
 * whether to offer the stop-car or find-car button. Without a fix, the car-button check runs on
 * every update instead. The first fixed update also sets map mode and zoom, builds the my-location
 * sheet, settles the route start point, and then clears isFirstLocationFix so that setup runs
 * once.
 */
package com.quarovia.ipsmap.ui.activity;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;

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

class MapLocationListener implements SAILS.OnLocationChangeEventListener {

    /**
     * Building region from the last fixed update that had one. It is replaced only by a non-null
     * region, so an update outside any building keeps the old value and a later building change is
     * still detected.
     */
    LocationRegion lastLocationRegion;
    final IpsMapActivity activity;

    @Override
    public void OnLocationChange() {
        if (activity.isLocationFix()) {
            LocationRegion currentBuildingRegion = activity.sails.getCurrentInBuildingName();
            // On the first fix inside a building, its label becomes currentBuildingName and the
            // floor animation plays. On later fixes the animation plays only when the label
            // differs from lastLocationRegion's, e.g. after walking from one building into
            // another.
            if (activity.isFirstLocationFix && currentBuildingRegion != null)
            {
                activity.currentBuildingName = activity.sails.getCurrentInBuildingName().label;
                activity.showFloorChangeAnimation();
            } else
            if (lastLocationRegion != null && currentBuildingRegion != null && !lastLocationRegion.label.equals(currentBuildingRegion.label))
                activity.showFloorChangeAnimation();
            if (currentBuildingRegion != null)
                lastLocationRegion = currentBuildingRegion;
            // the parking state is only re-checked every 29 location updates
            activity.scanCarCheckTime = 1 + activity.scanCarCheckTime;
            // Only fixed updates raise the counter, so starting from 0 the check runs on fixes 29,
            // 58, 87 and so on, resetting to 0 each time.
            if (activity.scanCarCheckTime == 29)
            {
                activity.scanCarCheckTime = 0;
                // No stopped car, or a finished search, offers the stop-car button, and only
                // inside a parking area. A stopped car not yet found offers find-car plus the
                // re-punch button wherever the user is. Both branches need navStatus 0.
                if ((activity.carCheckDatas.getFinish() || !activity.carCheckDatas.isHasStop()) && activity.navStatus == 0)
                {
                    // A null result from isInParkingArea for the engine's longitude, latitude and
                    // floor means outside any parking area, and the buttons are then left
                    // untouched.
                    if (activity.sails.isInParkingArea(activity.sails.getLongitude(), activity.sails.getLatitude(), activity.sails.getFloor()) != null)
                    {
                        // In a parking area with no car stored, or the stored one found, show the stop-car button and
                        // hide the re-punch button.
                        activity.ivFindOrStopCar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ipsmap_stop_car));
                        activity.ivRepunchClock.setVisibility(View.GONE);
                        activity.ivFindOrStopCar.setVisibility(View.VISIBLE);
                    }
                } else
                if (!activity.carCheckDatas.getFinish() && activity.carCheckDatas.isHasStop() && activity.navStatus == 0)
                {
                    L.e("sssss1", "findcar");
                    activity.ivFindOrStopCar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ipsmap_iv_findcar));
                    activity.ivRepunchClock.setVisibility(View.VISIBLE);
                    activity.ivFindOrStopCar.setVisibility(View.VISIBLE);
                    activity.showCarMarker();
                }
            }
        } else
        if ((activity.carCheckDatas.getFinish() || !activity.carCheckDatas.isHasStop()) && activity.navStatus == 0)
        {
            // Without a fix, the same two car-button checks run on every update rather than on the
            // counter.
            if (activity.sails.isInParkingArea(activity.sails.getLongitude(), activity.sails.getLatitude(), activity.sails.getFloor()) != null)
            {
                activity.ivFindOrStopCar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ipsmap_stop_car));
                activity.ivRepunchClock.setVisibility(View.GONE);
                activity.ivFindOrStopCar.setVisibility(View.VISIBLE);
            }
        } else
        if (!activity.carCheckDatas.getFinish() && activity.carCheckDatas.isHasStop() && activity.navStatus == 0)
        {
            L.e("sssss1", "findcar");
            activity.ivFindOrStopCar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ipsmap_iv_findcar));
            activity.ivRepunchClock.setVisibility(View.VISIBLE);
            activity.ivFindOrStopCar.setVisibility(View.VISIBLE);
            activity.showCarMarker();
        }
        // While center-locked, a fix on a floor other than the browsed one loads the user's floor
        // and resets zoom. The zoom passes through a string into Byte.parseByte, which throws
        // NumberFormatException for values outside -128 to 127.
        if (activity.sailsMapView.isCenterLock() && activity.isLocationFix() && !activity.sails.getFloor().equals(activity.sailsMapView.getCurrentBrowseFloorName()))
        {
            activity.sailsMapView.loadCurrentLocationFloorMap();
            activity.sailsMapView.getMapViewPosition().setZoomLevel(Byte.parseByte((new StringBuilder()).append("").append(activity.project.getNavigationZoom()).toString()));
        }
        if (activity.isLocationFix())
        {
            boolean isInMapNow = activity.sailsMapView.isInMap(new GeoPoint(activity.sails.getLatitude(), activity.sails.getLongitude()));
            // The analytics event fires only when the in-map flag flips, not on every fix.
            if (isInMapNow != activity.isInThisMap)
            {
                activity.isInThisMap = isInMapNow;
                MixpanelEvent.isInThisMap(activity.isInThisMap);
            }
            if (!activity.istimeLocationFix)
            {
                MixpanelEvent.timeLocationFixTrack();
                activity.istimeLocationFix = true;
            }
            if (activity.isFirstLocationFix)
            {
                // Center lock with heading follow is set only when center lock is off, so an
                // existing lock is kept.
                if (!activity.sailsMapView.isCenterLock())
                    activity.sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
                activity.sailsMapView.getMapViewPosition().setZoomLevel(Byte.parseByte((new StringBuilder()).append("").append(activity.project.getNavigationZoom()).toString()));
                // The floor wheel appears only for projects with more than one floor, preset to
                // the project's floor name.
                if (activity.floorNumbers.size() > 1)
                {
                    activity.wheelPicker.setVisibility(View.VISIBLE);
                    activity.wheelPicker.setSelectedItemPosition(activity.getPositionByFloorName(activity.project.getFloorName()));
                }
                // locString starts with a fixed prefix, gets the building name when one was
                // recorded, and gets the floor description only when the SDK has a config.
                String locString = "\u60A8\u5728";
                if (activity.currentBuildingName != null)
                    locString = (new StringBuilder()).append("\u60A8\u5728").append(activity.currentBuildingName).toString();
                activity.showFloorChangeAnimation();
                if (IpsMapSDK.getConfig() != null)
                {
                    locString = (new StringBuilder()).append(locString).append(activity.sails.getFloorDescription(activity.sails.getFloor())).toString();
                    // The sheet is built once and reused. Both of its button actions refuse to act
                    // without a fix and show a short toast instead.
                    if (activity.myLocationDialog == null)
                    {
                        activity.myLocationDialog = new LocationSheet(activity.context, activity.findViewById(R.id.ll_my_loc), locString,
                                v -> {
                                    if (!activity.isLocationFix()) {
                                        T.showShort(R.string.ipsmap_not_in_this_building);
                                    } else {
                                        MixpanelEvent.locShareMyLocation();
                                        activity.myLocationDialog.hide();
                                        activity.showRlBottomAnimation();
                                        // The share link's query carries the map id, floor,
                                        // latitude, longitude, app name, package name and scheme
                                        // taken at click time.
                                        String shareTitle = activity.project.getName() + "(" + activity.sails.getFloorDescription(activity.sails.getFloor())
                                                + ")";
                                        String shareUrl = activity.getString(R.string.ipsmap_share_base_url) + "?map_id=" + activity.project.getObjectId()
                                                + "&loc_name=\u597d\u53cb\u7684\u4f4d\u7f6e&loc_floor=" + activity.sails.getFloor() + "&lat="
                                                + activity.sails.getLatitude() + "&lng=" + activity.sails.getLongitude() + "&app_name="
                                                + Constants.getAppName(activity.context) + "&pkg_name=" + activity.getPackageName() + "&scheme="
                                                + IpsMapSDK.app.getScheme();
                                        activity.shareDialog = new ShareDialog(activity.context, shareTitle,
                                                "\u597d\u53cb\u7684\u4f4d\u7f6e", shareUrl, null, "myLocation", shareView -> {
                                                    // Closing the share dialog resets navStatus to 0 and
                                                    // applies it through updateNavStatus.
                                                    activity.navStatus = 0;
                                                    activity.updateNavStatus();
                                                });
                                        activity.shareDialog.show(activity.flMap);
                                        // slide the bottom bar up above the share dialog
                                        ObjectAnimator.ofFloat(activity.rlBottom, "translationY",
                                                new float[]{activity.rlBottom.getTranslationY(), -activity.shareDialog.getPopupHeight()}).setDuration(300L)
                                                .start();
                                    }
                                },
                                v -> {
                                    if (!activity.isLocationFix()) {
                                        T.showShort(R.string.ipsmap_not_in_this_building);
                                    } else {
                                        activity.myLocationDialog.hide();
                                        activity.showRlBottomAnimation();
                                        activity.createGroup();
                                    }
                                });
                        // Sheet states 3 and 4 both bring the bottom bar back; other states are
                        // ignored.
                        activity.myLocationDialog.setStateListener(state -> {
                            switch (state) {
                                case 3:
                                case 4:
                                    activity.showRlBottomAnimation();
                                    break;
                                default:
                                    break;
                            }
                        });
                    }
                    // The sheet is built whatever navStatus is, but shown here only when navStatus
                    // is 0.
                    if (activity.navStatus == 0)
                    {
                        activity.showMyLocDialog(true);
                        activity.showRlBottomAnimation();
                    }
                }
                // The start box decides the start point. A non-empty value other than the compared
                // literal asks for confirmation. An empty box takes the current location and draws
                // the route. Otherwise the text is kept and the for-you animation is turned off.
                if (activity.navStatus == 3)
                {
                    String fromStr = activity.navPreTopDialog.getBoxStartAddress();
                    if (activity.isLocationFix() && !TextUtils.isEmpty(fromStr) && !"\u6211\u7684\u4F4D\u7F6E".equals(fromStr))
                    {
                        // a different start point was chosen: ask whether to use the current location instead
                        ConfirmCenterDialog dialog = new ConfirmCenterDialog(activity.context, "\u786E\u8BA4", "\u53D6\u6D88", "\u60A8\u662F\u5426\u5C06\u6211\u7684\u4F4D\u7F6E\u8BBE\u7F6E\u4E3A\u8D77\u70B9");
                        // Both dialog listeners get this listener and the dialog, so they can
                        // reach the activity and dismiss the dialog.
                        dialog.setStartClickListener(new StartPointConfirmListener(this, dialog));
                        dialog.setTargetClickListener(new StartPointCancelListener(this, dialog));
                        dialog.show();
                    } else
                    if (TextUtils.isEmpty(fromStr))
                    {
                        // The start marker is set with PathRoutingManager.MY_LOCATION before
                        // showPathRoute, then the start boxes get the my-location string and the
                        // floor description.
                        activity.setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                        activity.showPathRoute();
                        activity.navPreBottomDialog.showForYouNavAddressAnimation(true);
                        activity.navPreTopDialog.setBoxStartAddress(activity.getString(R.string.ipsmap_my_location));
                        activity.navPreTopDialog.setBoxStartDetail(activity.sails.getFloorDescription(activity.sails.getFloor()));
                    } else
                    {
                        activity.navPreBottomDialog.showForYouNavAddressAnimation(false);
                        activity.navPreTopDialog.setBoxStartAddress(fromStr);
                    }
                }
                // Runs only when navMode is non-zero, the fixed floor differs from the browsed
                // one, and requestType matches. navMode then becomes 1, or 2 for a Wi-Fi project,
                // before updateNavMode applies it.
                if (activity.navMode != 0 && !activity.sails.getFloor().equals(activity.sailsMapView.getCurrentBrowseFloorName()) && "result_select_my_location".equals(activity.requestType))
                {
                    if (activity.sails != null && activity.floorNumbers.size() > 1)
                    {
                        activity.wheelPicker.setVisibility(View.VISIBLE);
                        activity.wheelPicker.setSelectedItemPosition(activity.getPositionByFloorName(activity.project.getFloorName()));
                    }
                    activity.navMode = 1;
                    if (activity.project != null && activity.project.isWiFi())
                        activity.navMode = 2;
                    activity.updateNavMode();
                }
                // Cleared last, so an exception thrown earlier in this block leaves the flag set
                // and the block runs again on the next fix.
                activity.isFirstLocationFix = false;
            }
        }
    }


    /**
     * StartPointConfirmListener reaches the activity through this listener's reference.
     */
    MapLocationListener(IpsMapActivity activity) {
        this.activity = activity;
    }
}
