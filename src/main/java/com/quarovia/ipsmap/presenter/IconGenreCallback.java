/*
 * Last step of the icon chain in RegionPresenter.loadProjectGenres: turns the genres found by
 * ProjectCallback into LocationRegionIconData entries in the presenter's shared iconList and shows
 * that list. Errors go to handleError.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.parse.POIGenre;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

final class IconGenreCallback implements FindCallback<POIGenre> {
    private final RegionPresenter presenter;

    private IconGenreCallback(RegionPresenter presenter) {
        this.presenter = presenter;
    }

    public static FindCallback create(RegionPresenter presenter) {
        return new IconGenreCallback(presenter);
    }

    @Override
    public void done(List<POIGenre> list, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            // Cleared first because cached and network answers may each arrive, and because
            // HotGenreCallback fills the same list; without this, entries would pile up across
            // answers.
            presenter.iconList.clear();
            // Entries keep the query's ascending order, as nothing here sorts them.
            for (POIGenre genre : (List<POIGenre>) list) {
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
                presenter.getView().showIconGenres(presenter.iconList);
            }
        }
    }
}
