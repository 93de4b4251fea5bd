/*
 * Success callbacks for the map screen's queries, one per query kind, each given that query's
 * results; failures go through BasePresenter.handleError.
 */
package com.quarovia.ipsmap.presenter.view;

import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * 室内地图页（MappingPresenter）的 View
 */
public interface MapDataView {

    void queryNavPhotoSuccess(ArrayList<PhotoData> photos);

    /**
     * Receives the searched text together with its matches.
     */
    void queryPOIByContentSuccess(String content, ArrayList<LocationRegionData> results);

    void queryPOIByLinkSuccess(POI poi);

    void query24hGroupSuccess(List<String> groupIds);

    /**
     * Carries the group ID with its members, so the view knows which group they belong to.
     */
    void queryGroupInfoSuccess(String groupId, List<LocationShare> members);

    void queryMyGroupSuccess(String groupId, List<LocationShare> members);

    void queryAndroidLSRSuccess(ArrayList<AndroidLSRData> files);
}
