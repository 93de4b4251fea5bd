/*
 * Receives the hot genres fetched through HotProjectCallback and copies each into a
 * LocationRegionIconData in the presenter's shared iconList. It then shows the view both the genre
 * names and that list. Errors go to handleError instead.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.parse.POIGenre;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

final class HotGenreCallback implements FindCallback<POIGenre> {
    private final RegionPresenter presenter;

    private HotGenreCallback(RegionPresenter presenter) {
        this.presenter = presenter;
    }

    public static FindCallback create(RegionPresenter presenter) {
        return new HotGenreCallback(presenter);
    }

    @Override
    public void done(List<POIGenre> list, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            // Rebuilt on each answer because both the cached and the network results may arrive;
            // IconGenreCallback writes the same list, so it holds whichever set came last.
            presenter.iconList.clear();
            // Filled in step with iconList, so names.get(i) belongs to iconList.get(i).
            List<String> names = new ArrayList<>();
            for (POIGenre genre : (List<POIGenre>) list) {
                names.add(genre.getName());
                LocationRegionIconData regionIconData = new LocationRegionIconData();
                regionIconData.setName(genre.getName());
                regionIconData.setType(genre.getType());
                regionIconData.setSubtype(genre.getSubtype());
                regionIconData.setIconUrl(genre.getIconUrl());
                regionIconData.setOrder(genre.getOrder());
                regionIconData.setUseMap(genre.useMap());
                presenter.iconList.add(regionIconData);
            }
            if (presenter.isViewAttached()) {
                presenter.getView().showGenresWithNames(names, presenter.iconList);
            }
        }
    }
}
