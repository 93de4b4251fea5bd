/*
 * Turns routing-engine callbacks into navigation UI, voice and state changes on the owning
 * IpsMapActivity. The listener keeps no state of its own: every read and write goes through the
 * activity's fields, chiefly navStatus, which selects what each callback does. A successful route
 * either calls initNavigation in status 4 or, in status 3, builds a RouteNavigator over the new
 * path. Each distance refresh then updates the preview dialog in status 3. In status 4 and 5 it
 * asks the navigator for the current GuideStep, speaks it once by marking its item status and
 * passing it back through updateStep, and sets status 6 within the arrival radius on the target
 * floor.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.quarovia.ipsmap.service.GuideStep;
import com.quarovia.ipsmap.service.RouteNavigator;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;
import com.fenrovia.engine.LocationRegion;
import com.fenrovia.engine.PathRoutingManager;
import com.fenrovia.engine.SAILS;
import com.fenrovia.engine.SAILSMapView;

import java.util.List;

class NavigationRoutingListener implements PathRoutingManager.OnRoutingUpdateListener{
    /**
     * The only link to navigation state; all fields and views used below belong to this activity.
     */
    final IpsMapActivity activity;

    NavigationRoutingListener(final IpsMapActivity mapActivity) {
        activity = mapActivity;
    }

    @Override
    public void onArrived(LocationRegion startRegion) {
        // Both arrival checks act only on the target floor and only from status 4 or 5, so an
        // onArrived that comes after status 6 is set does nothing; navMode picks which message is
        // spoken.
        if(activity.navMode!=0) {
            if (activity.sails.getFloorNumber() == activity.targetRegion.getFloorNumber()) {
                if (activity.navStatus == 4 || activity.navStatus == 5) {
                    if (activity.isVolumeOn) activity.voiceManager.speak("您已经在目的地附近，感谢您使用星图导航！", true);
                    activity.navStatus = 6;
                    activity.updateNavStatus();
                }
            }
        }

        if(activity.navMode==0) {
            if (activity.sails.getFloorNumber() == activity.targetRegion.getFloorNumber()) {
                if (activity.navStatus == 4 || activity.navStatus == 5) {
                    if (activity.isVolumeOn) activity.voiceManager.speak("到达目的地", true);
                    activity.navStatus = 6;
                    activity.updateNavStatus();
                }
            }
        }
    }

    @Override
    public void onRouteSuccess() {
        // Set at once, before the delayed work, so the flag holds the latest routing result even
        // if navStatus changes during the 100 ms wait.
        activity.isRouteSuccess = true;
        // new Handler() binds to the Looper of the thread delivering this callback; navStatus is
        // read when the runnable runs, not when the route succeeds.
        new Handler().postDelayed(()->{
            if (activity.navStatus == 4) {
                activity.initNavigation();
            } else if (activity.navStatus == 3) {
                activity.navPreBottomDialog.setRouteReady(true);
                activity.sailsMapView.setMode(SAILSMapView.GENERAL);
                activity.sailsMapView.autoSetMapZoomAndView(activity.pathRoutingManager.getCurrentFloorRoutingPathNodes());
                activity.sailsMapView.setAnimatingToRotationAngle((float) activity.project.getAngle());
                activity.isMultiBuildingFloor();
                // The previous navigator's route is cleared before a new navigator is built over
                // the fresh node list.
                if (activity.navigationHandler != null) {
                    activity.navigationHandler.clearRoute();
                }
                List<SAILS.GeoNode> currentAllPathNodes = activity.pathRoutingManager.getCurrentAllPathNodes();
                // 路径节点过多视为定位异常
                if (currentAllPathNodes.size() < 10000) {
                    activity.navigationHandler = new RouteNavigator(activity.sails, currentAllPathNodes);
                    activity.loadSwitchMarker();
                } else {
                    // At 10000 nodes or more, e.g. 12000, no navigator is built, a toast is shown
                    // and navStatus falls back to 0.
                    T.showShort("定位异常,请稍候重试!");
                    activity.navStatus = 0;
                    activity.updateNavStatus();
                }
            }
        }, 100);
    }

    @Override
    public void onRouteFail() {
        // A failed route clears only the ready flag and the dialog's ready state; navStatus and
        // any existing navigator are left as they are.
        activity.isRouteSuccess = false;
        activity.navPreBottomDialog.setRouteReady(false);
    }

    @Override
    public void onTotalDistanceRefresh(int totalDistance) {
        if (activity.navStatus == 3) {
            // With the start at the user's fixed location, cross-floor mode follows the live
            // floor; otherwise it follows the chosen start region's floor. When the floors match,
            // setCrossFloorMode is not called and the dialog keeps its earlier setting.
            if(activity.startRegion == PathRoutingManager.MY_LOCATION && activity.isLocationFix()) {
                if (activity.sails.getFloorNumber() != activity.targetRegion.getFloorNumber()) {
                    // Route mode 8 turns cross-floor mode on; any other mode turns it off.
                    if(activity.pathRoutingManager.getRouteMode() == 8) {
                        activity.navPreBottomDialog.setCrossFloorMode(true);
                    } else {
                        activity.navPreBottomDialog.setCrossFloorMode(false);
                    }
                }
            } else {
                if (activity.getRegionFloorNumber(activity.startRegion) != activity.targetRegion.getFloorNumber()) {
                    if(activity.pathRoutingManager.getRouteMode() == 8) {
                        activity.navPreBottomDialog.setCrossFloorMode(true);
                    } else {
                        activity.navPreBottomDialog.setCrossFloorMode(false);
                    }
                }
            }

            // Example: totalDistance 120 gives the distance text "120米", and the time text is "约"
            // followed by IpsUtils.getDistanceTime(120).
            activity.totalDistance = totalDistance;
            activity.totalTime = IpsUtils.getDistanceTime(activity.totalDistance);
            activity.navPreBottomDialog.setDistanceText(activity.totalDistance + "米");
            activity.navPreBottomDialog.setTimeText("约" + activity.totalTime);
        } else if (activity.navStatus == 4 || activity.navStatus == 5) {

            // In status 4 and 5 the value is the remaining distance; above 1000000 it is treated
            // as invalid and navigation resets to status 0 with no guidance shown.
            activity.currentDistance = totalDistance;
            if (totalDistance > 1000000) {
                activity.navStatus = 0;
                activity.updateNavStatus();
            } else {
                String s;

                // Only status 4 shows remaining distance and time; the floor hint below is built
                // for both 4 and 5.
                if (activity.navStatus == 4) {
                    s = "剩余"+totalDistance+"米  耗时约" + IpsUtils.getDistanceTime(totalDistance);
                    activity.navBottomDialog.setHint(s);
                }

                if(activity.sails.getCurrentInBuildingName()!=null) {
                    s = "当前位置" + activity.sails.getCurrentInBuildingName().label + activity.sails.getFloorDescription(activity.sails.getFloor());
                } else {
                    s = "当前位置" + activity.sails.getFloorDescription(activity.sails.getFloor());
                }

                // The destination's building is looked up from its center coordinates; with no
                // building found, only its floor description is appended.
                if (activity.sails.getInBuildingName(activity.targetRegion.getCenterLongitude(), activity.targetRegion.getCenterLatitude()) != null) {
                    s = s + "  目的地在" + activity.sails.getInBuildingName(activity.targetRegion.getCenterLongitude(), activity.targetRegion.getCenterLatitude()).label + activity.targetRegion.getFloorDescription();
                } else {
                    s = s + "  目的地在" + activity.targetRegion.getFloorDescription();
                }
                activity.navTopDialog.setFloorHint(s);

                // The live position becomes a GeoNode tagged with the current floor number, which
                // getGuidance receives along with the full path.
                SAILS.GeoNode geoNode = new SAILS.GeoNode(activity.sails.getLongitude(), activity.sails.getLatitude());
                geoNode.floornumber = activity.sails.getFloorNumber();

                // Dereferences navigationHandler, which onRouteSuccess sets when routing finishes
                // in status 3.
                GuideStep item = activity.navigationHandler.getGuidance(geoNode, activity.sails, activity.pathRoutingManager.getCurrentAllPathNodes(), activity.myLocationOverlayItems, activity.myLocationOverlay, activity.sailsMapView, activity.context, activity.navMode);

                // While the map is center-locked and userNavigatingZoom is 0, zoom is reset on
                // each refresh: outside any building to navigation zoom minus 2, inside one to the
                // navigation zoom itself. Example: navigation zoom 20 gives 18 outdoors and 20
                // indoors. Byte.parseByte throws NumberFormatException for values outside
                // -128..127.
                if(activity.sails.getCurrentInBuildingName() == null && activity.sailsMapView.isCenterLock() && activity.userNavigatingZoom == 0 && activity.sailsMapView.getMapViewPosition().getZoomLevel() != (activity.project.getNavigationZoom() - 2)) {
                    activity.sailsMapView.getMapViewPosition().setZoomLevel(Byte.parseByte("" + (activity.project.getNavigationZoom() - 2)));
                } else if(activity.sails.getCurrentInBuildingName() != null && activity.sailsMapView.isCenterLock() && activity.userNavigatingZoom == 0 && activity.sailsMapView.getMapViewPosition().getZoomLevel() != (activity.project.getNavigationZoom())) {
                    activity.sailsMapView.getMapViewPosition().setZoomLevel(Byte.parseByte("" + (activity.project.getNavigationZoom())));
                }

                if (item != null) {
                    L.d("ddd", item.toString());
                    // 以“到达”开头的提示不显示
                    if ((item.getText() != null && !item.getText().startsWith("到达"))|| item.getText() == null) {
                        activity.navTopDialog.setNavStep(item);
                    }
                    // Runs for every non-null step, including steps whose text was kept off the
                    // top dialog.
                    activity.showFloorPhoto(geoNode, item);

                    // With volume off neither voice branch runs, so no item status changes and
                    // steps stay pending.
                    if(item.needsVoice()&&activity.isVolumeOn) {
                        // The three checks run in order on the same item; each marks the item
                        // SPOKEN and hands it back through updateStep, so once one fires, the
                        // later checks in this call see a non-pending status and the step is not
                        // spoken twice.
                        if(item.getItemIndex() == GuideStep.INDEX_START && item.getItems().get(item.getItemIndex()).getStatus() == GuideStep.STATUS_PENDING) {
                            activity.voiceManager.speakGuide(item.getVoiceText(), true);
                            item.getItems().get(item.getItemIndex()).setStatus(GuideStep.STATUS_SPOKEN);
                            activity.navigationHandler.updateStep(item);
                        }

                        // Type 10 steps are spoken with speak instead of speakGuide.
                        if(item.getType() == 10 && item.getItems().get(item.getItemIndex()).getStatus() == GuideStep.STATUS_PENDING) {
                            activity.voiceManager.speak(item.getVoiceText(), true);
                            item.getItems().get(item.getItemIndex()).setStatus(GuideStep.STATUS_SPOKEN);
                            activity.navigationHandler.updateStep(item);
                        }

                        //震动
                        if(item.getItemIndex() == GuideStep.INDEX_VIBRATE) {
                            // Vibration and its speech happen only while the vibrate item is still
                            // pending, so they fire once per step.
                            if(item.getItems().get(GuideStep.INDEX_VIBRATE).getStatus() == GuideStep.STATUS_PENDING) {
                                activity.vibrate();
                                activity.voiceManager.speak(item.getVoiceText(), true);
                                item.getItems().get(item.getItemIndex()).setStatus(GuideStep.STATUS_SPOKEN);
                                activity.navigationHandler.updateStep(item);
                            }
                        }

                    } else if(!item.needsVoice() && activity.isVolumeOn){

                        //延迟播报
                        if(item.getItemIndex() == GuideStep.INDEX_DELAYED && item.getItems().get(item.getItemIndex()).getStatus() == GuideStep.STATUS_PENDING) {
                            // Each refresh that finds the delayed item pending schedules another
                            // runnable; the pending re-check inside lets only the first to run
                            // speak. After 5000 ms it speaks only if there is no location fix or
                            // the user is on the step node's floor.
                            new Handler().postDelayed(()-> {
                                    SAILS.GeoNode stepNode = item.getNode();
                                    if (item.getItems().get(item.getItemIndex()).getStatus() == GuideStep.STATUS_PENDING
                                            && (!activity.isLocationFix() || activity.sails.getFloorNumber() == stepNode.floornumber)) {
                                        activity.voiceManager.speakGuide(item.getVoiceText(), false);
                                        item.getItems().get(item.getItemIndex()).setStatus(GuideStep.STATUS_SPOKEN);
                                        activity.navigationHandler.updateStep(item);
                                        activity.navTopDialog.setNavStep(item);
                                    }
                            }, 5000);

                        } else if(item.getItems().get(item.getItemIndex()).getStatus() == GuideStep.STATUS_PENDING) {
                            // speak's boolean result decides the status: true records SPOKEN,
                            // false records STATUS_RETRY instead.
                            int status = activity.voiceManager.speak(item.getVoiceText(), false) ? GuideStep.STATUS_SPOKEN : GuideStep.STATUS_RETRY;
                            item.getItems().get(item.getItemIndex()).setStatus(status);
                            activity.navigationHandler.updateStep(item);
                        }
                    }


                }

                // Arrival radius is under 6 m for navMode other than 0, and status 6 is set only
                // on the target floor, with voice on or off (only the speech needs the voice).
                if (totalDistance < 6 && activity.navMode != 0) {
                    if (activity.sails.getFloorNumber() == activity.targetRegion.getFloorNumber()) {
                        if (activity.isVolumeOn) activity.voiceManager.speak("您已经在目的地附近，感谢您使用星图导航！", true);
                        activity.navStatus = 6;
                        activity.updateNavStatus();
                    }
                }

                // navMode 0 uses a tighter radius: e.g. 3 m passes the check above for other modes
                // but fails this one, and the spoken message differs.
                if (totalDistance < 2 && activity.navMode == 0) {
                    if (activity.sails.getFloorNumber() == activity.targetRegion.getFloorNumber()) {
                        if (activity.isVolumeOn) activity.voiceManager.speak("到达目的地", true);
                        activity.navStatus = 6;
                        activity.updateNavStatus();
                    }
                }
            }
        } else if(activity.navStatus == 6){
            // 提示当前楼层
            String s;
            // In status 6 only the current-position floor hint is refreshed; no guidance or
            // arrival checks run.
            if(activity.sails.getCurrentInBuildingName()!=null) {
                s = "当前位置"  + activity.sails.getCurrentInBuildingName().label + activity.sails.getFloorDescription(activity.sails.getFloor());
            } else {
                s = "当前位置" + activity.sails.getFloorDescription(activity.sails.getFloor());
            }
            activity.navTopDialog.setFloorHint(s);
        }
    }

    /**
     * Transfer distance, path-draw completion and switch-floor info are ignored by this listener.
     */
    @Override
    public void onReachNearestTransferDistanceRefresh(int distance, int transferId) {
    }

    @Override
    public void onPathDrawFinish() {

    }

    @Override
    public void onSwitchFloorInfoRefresh(List<PathRoutingManager.SwitchFloorInfo> switchFloorInfoList, int distance) {

    }

    @Override
    public void onPathRearranged() {
        // Rearranged paths are handled only for navMode other than 0; in mode 0 the callback does
        // nothing, and the spoken notice also needs isVolumeOn.
        if(activity.navMode!=0) {
            activity.pathRoutingManager.enableHandler();
            T.showShort("路径重新规划");
            if (activity.isVolumeOn)
                activity.voiceManager.speak("路径重新规划", true);

        }
    }
}
