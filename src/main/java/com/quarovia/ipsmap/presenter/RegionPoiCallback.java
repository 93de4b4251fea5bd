/*
 * Network branch of RegionPresenter.loadRegionPois: converts the POIs of one genre into
 * LocationRegionData and shows them with the icon item captured at creation, since the query
 * result does not carry it back. Errors go to handleError.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

final class RegionPoiCallback implements FindCallback<POI> {
    private final RegionPresenter presenter;
    private final LocationRegionIconData data;

    private RegionPoiCallback(RegionPresenter presenter, LocationRegionIconData data) {
        this.presenter = presenter;
        this.data = data;
    }

    public static FindCallback create(RegionPresenter presenter, LocationRegionIconData data) {
        return new RegionPoiCallback(presenter, data);
    }

    @Override
    public void done(List<POI> list, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            ArrayList<LocationRegionData> regionDataArrayList = new ArrayList<>();
            for (POI poi : (List<POI>)list) {
                // Uses the four-argument constructor without an order value and sorts nothing, so
                // the list keeps the floor order the query asked for.
                regionDataArrayList.add(new LocationRegionData(poi.getName(), poi.getFloorName(), poi.getLongitude(), poi.getLatitude()));
            }
            if (presenter.isViewAttached()) {
                presenter.getView().showRegionPois(data, regionDataArrayList);
            }
        }
    }
}
