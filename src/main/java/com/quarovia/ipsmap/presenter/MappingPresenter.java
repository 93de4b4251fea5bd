/*
 * Runs Parse queries for a mapping project or building and reports the results to the MapDataView:
 * navigation photos, POI name searches, a POI by link, location-share groups and AndroidLSR
 * records. Each query runs in the background. On success it converts or collects the rows and
 * calls the matching view method only while the view is still attached. Most failures go to
 * handleError, but the two group lookups print the error and may show a short toast instead. Some
 * queries use inline callbacks. Others pass this presenter and their state to PoiLoadCallback,
 * PoiListCallback, TagListCallback or RegionSearchCallback, which the static handlers below pair
 * with.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.view.MapDataView;
import com.quarovia.ipsmap.ui.widget.LoadingDialog;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.AndroidLSR;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.NavigationPhoto;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.utils.DateUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MappingPresenter extends BasePresenter<MapDataView> {

    public void loadNavPhotos(String buildingId) {
        // Shared by both callback runs, which is why the callback clears it before refilling. The
        // view gets this same list object each time.
        final ArrayList<PhotoData> photos = new ArrayList<>();
        ParseQuery<NavigationPhoto> query = ParseQuery.getQuery(NavigationPhoto.class)
                .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                .whereEqualTo("buildingId", buildingId);
        query.findInBackground(new FindCallback<NavigationPhoto>() {
            @Override
            public void done(List<NavigationPhoto> list, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    // CACHE_THEN_NETWORK can call back twice, so the network result replaces the cached one.
                    photos.clear();
                    for (int i = 0; i < list.size(); i++) {
                        PhotoData photoData = new PhotoData();
                        NavigationPhoto photo = list.get(i);
                        photoData.setUrl(photo.getUrl());
                        photoData.setBuildingId(photo.getBuildingId());
                        photoData.setComment(photo.getComment());
                        photoData.setObjectId(photo.getObjectId());
                        photoData.setSelfId(photo.getSelfId());
                        photos.add(photoData);
                    }
                    if (isViewAttached()) {
                        getView().queryNavPhotoSuccess(photos);
                    }
                }
            }
        });
    }

    /**
     * Matches POI names that contain content as typed, in upper case or in lower case. The rows
     * come ordered by floor, and locally held regions whose names contain content, ignoring case,
     * are added after them.
     */
    public void searchPOI(String projectId, final String content) {
        // Read from DataHolder when the search starts, not when the results arrive.
        final ArrayList<LocationRegionData> locationRegions = DataHolder.getInstance().getLocationRegions();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery queryAll = ParseQuery.getQuery(POI.class)
                .whereEqualTo("project", project)
                .whereContains("name", content);
        ParseQuery basicQuery2 = ParseQuery.getQuery(POI.class)
                .whereEqualTo("project", project)
                .whereContains("name", content.toUpperCase());
        ParseQuery basicQuery3 = ParseQuery.getQuery(POI.class)
                .whereEqualTo("project", project)
                .whereContains("name", content.toLowerCase());
        List queryList = new ArrayList<>();
        queryList.add(queryAll);
        queryList.add(basicQuery2);
        queryList.add(basicQuery3);
        // Parse's or joins the three case forms, and whereContains is case-sensitive. So content
        // "gate" finds names containing "gate" or "GATE", but not "Gate".
        ParseQuery<POI> mainQuery = ParseQuery.or(queryList);
        mainQuery.orderByAscending("floor");
        mainQuery.findInBackground(new FindCallback<POI>() {
            @Override
            public void done(List<POI> list, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    ArrayList<LocationRegionData> tempData = new ArrayList<>();
                    if (list.size() > 0) {
                        for (POI poi : list) {
                            tempData.add(new LocationRegionData(poi.getName(), poi.getFloorName(), poi.getLongitude(), poi.getLatitude()));
                        }
                    }
                    // Local regions are matched ignoring case and added after the server POIs
                    // without being merged by name, so one place found in both sources appears
                    // twice.
                    for (LocationRegionData data : locationRegions) {
                        if (data.getName().toUpperCase().contains(content.toUpperCase())) {
                            tempData.add(data);
                        }
                    }
                    if (isViewAttached()) {
                        getView().queryPOIByContentSuccess(content, tempData);
                    }
                }
            }
        });
    }

    /**
     * Shows the dialog before querying. onPoiByLinkLoaded dismisses it whether the lookup succeeds
     * or fails.
     */
    public void loadPOIByLink(String projectId, String groupId, LoadingDialog loadingDialog) {
        loadingDialog.show();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        // getFirstInBackground yields the matching POI with the lowest floor value. Parse reports
        // no match as an error, so that case reaches handleError.
        ParseQuery.getQuery(POI.class)
                .whereEqualTo("project", project)
                .whereEqualTo("link", groupId)
                .orderByAscending("floor")
                .getFirstInBackground(PoiLoadCallback.create(this, loadingDialog));
    }

    // Result of loadPOIByLink, delivered through PoiLoadCallback.
    static void onPoiByLinkLoaded(MappingPresenter presenter, LoadingDialog loadingDialog, POI poi, ParseException e) {
        // Dismissed first, so the dialog closes on the error path, the success path, and when the
        // view has detached.
        loadingDialog.dismiss();
        if (e != null) {
            presenter.handleError(e);
        } else if (presenter.isViewAttached()) {
            presenter.getView().queryPOIByLinkSuccess(poi);
        }
    }

    public void load24hGroups(String projectId) {
        // Filled by on24hGroupsLoaded and sent to the view as it is: one id per matching row, so a
        // group id found in several rows appears several times.
        final ArrayList<String> groupIds = new ArrayList<>();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery.getQuery(LocationShare.class)
                .whereEqualTo("project", project)
                .whereEqualTo("owner", true)
                .whereGreaterThan("updatedAt", DateUtils.dateDiff(new Date(), -1))
                .findInBackground(PoiListCallback.create(this, groupIds));
    }

    // Result of load24hGroups, delivered through PoiListCallback.
    static void on24hGroupsLoaded(MappingPresenter presenter, List groupIds, List results, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            // The raw result list is cast to LocationShare, the class this query was built on.
            for (LocationShare share : (List<LocationShare>) results) {
                groupIds.add(share.getGroupId());
            }
            if (presenter.isViewAttached()) {
                presenter.getView().query24hGroupSuccess(groupIds);
            }
        }
    }

    /**
     * Loads every LocationShare row for the group, newest created first. onGroupInfoLoaded decides
     * whether the view hears about it.
     */
    public void queryGroupInfo(String projectId, String groupId) {
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery.getQuery(LocationShare.class)
                .whereEqualTo("project", project)
                .whereEqualTo("groupId", groupId)
                .orderByDescending("createdAt")
                .findInBackground(TagListCallback.create(this, groupId));
    }

    // Result of queryGroupInfo, delivered through TagListCallback.
    static void onGroupInfoLoaded(MappingPresenter presenter, String groupId, List list, ParseException e) {
        // A query error and an empty result both show the same wrong-group toast, and no view
        // method is called.
        if (e != null) {
            e.printStackTrace();
            T.showShort(R.string.ipsmap_wrong_groupId);
        } else if (list.size() == 0) {
            T.showShort(R.string.ipsmap_wrong_groupId);
        } else if (list.size() >= 9) {
            T.showShort("\u7fa4\u5df2\u7ecf\u6ee1\u4e86");
        } else if (presenter.isViewAttached()) {
            presenter.getView().queryGroupInfoSuccess(groupId, list);
        }
    }

    /**
     * Unlike queryGroupInfo, this drops rows whose isQuit is true and sorts by updatedAt.
     * clickable only decides whether a failure is shown to the user.
     */
    public void queryMyGroup(String projectId, String groupId, boolean clickable) {
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery.getQuery(LocationShare.class)
                .whereEqualTo("project", project)
                .whereNotEqualTo("isQuit", true)
                .whereEqualTo("groupId", groupId)
                .orderByDescending("updatedAt")
                .findInBackground(RegionSearchCallback.create(this, clickable, groupId));

    }

    // Result of queryMyGroup, delivered through RegionSearchCallback.
    static void onMyGroupLoaded(MappingPresenter presenter, boolean clickable, String groupId, List list, ParseException e) {
        // Errors are always printed, but the toast appears only when clickable is true. An empty
        // list still reaches the view.
        if (e != null) {
            e.printStackTrace();
            if (clickable) {
                T.showShort(R.string.ipsmap_wrong_groupId);
            }
        } else if (presenter.isViewAttached()) {
            presenter.getView().queryMyGroupSuccess(groupId, list);
        }
    }

    /**
     * Refills the caller's androidLSRData in place with up to 1000 rows for queryBuildingId,
     * oldest update first. Each row is tagged with buildingId rather than the queried id.
     */
    public void queryAndroidLSR(final ArrayList<AndroidLSRData> androidLSRData,
                                final String queryBuildingId, final String buildingId) {
        ParseQuery.getQuery(AndroidLSR.class)
                .orderByAscending("updatedAt")
                .whereEqualTo("buildingId", queryBuildingId)
                .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                .setLimit(1000)
                .findInBackground(new FindCallback<AndroidLSR>() {
                    @Override
                    public void done(List<AndroidLSR> list, ParseException e) {
                        if (e != null) {
                            handleError(e);
                        } else {
                            // Clearing keeps the cached pass and the network pass from stacking up
                            // in the caller's list.
                            androidLSRData.clear();
                            for (int i = 0; i < list.size(); i++) {
                                AndroidLSR androidLSR = list.get(i);
                                AndroidLSRData data = new AndroidLSRData();
                                data.setBuildingId(buildingId);
                                data.setName(androidLSR.getName());
                                data.setUpdateAt(androidLSR.getUpdatedAt());
                                data.setFile(androidLSR.getFileObject());
                                androidLSRData.add(data);
                            }
                            if (isViewAttached()) {
                                getView().queryAndroidLSRSuccess(androidLSRData);
                            }
                        }
                    }
                });
    }

}
