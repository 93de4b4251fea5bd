/*
 * Finishes RegionPresenter.searchPois: lists the POIs found by the OR query first, then appends
 * supplied venue entries whose names contain the keyword, and shows the combined list with the
 * keyword and category. The category is only passed through. On error handleError runs and the
 * venue entries are not searched.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

final class SearchCallback implements FindCallback<POI> {
    private final RegionPresenter presenter;
    /**
     * Venue entries given by the caller, read as LocationRegionData.
     */
    private final ArrayList results;
    private final String keyword;
    private final String category;

    private SearchCallback(RegionPresenter presenter, ArrayList results, String keyword, String category) {
        this.presenter = presenter;
        this.results = results;
        this.keyword = keyword;
        this.category = category;
    }

    public static FindCallback create(RegionPresenter presenter, ArrayList results, String keyword, String category) {
        return new SearchCallback(presenter, results, keyword, category);
    }

    @Override
    public void done(List<POI> pois, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            //处理查询结果
            ArrayList<LocationRegionData> resultDatas = new ArrayList<>();
            if (pois.size() > 0) {
                for (POI poi : (List<POI>) pois) {
                    resultDatas.add(new LocationRegionData(poi.getName(), poi.getFloorName(), poi.getLongitude(), poi.getLatitude()));
                }
            }
            for (LocationRegionData ipsMapData : (ArrayList<LocationRegionData>) results) {
                // Case is ignored by upper-casing both sides: the keyword "gate" matches "Main
                // Gate" because "MAIN GATE" contains "GATE". Every entry needs a non-null name.
                if (ipsMapData.getName().toUpperCase().contains(keyword.toUpperCase())) {
                    resultDatas.add(ipsMapData);
                }
            }
            if (presenter.isViewAttached()) {
                presenter.getView().showSearchResults(keyword, category, resultDatas);
            }
        }
    }
}
