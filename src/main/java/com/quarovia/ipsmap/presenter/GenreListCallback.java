/*
 * Turns the POI query started in RegionPresenter.loadProjectGenres into genre tags on the
 * presenter's shared tagList and shows them. On error it defers to handleError. Otherwise it
 * rebuilds tagList and walks the POIs once, closing a tag each time the genre name changes. It
 * then sorts the POIs inside each tag, sorts the tags, and calls the view.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.model.parse.POIGenre;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GenreListCallback implements FindCallback<POI> {
    private final RegionPresenter presenter;

    private GenreListCallback(RegionPresenter presenter) {
        this.presenter = presenter;
    }

    public static FindCallback create(RegionPresenter presenter) {
        return new GenreListCallback(presenter);
    }

    @Override
    public void done(List<POI> list, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            // Cleared on every call because a CACHE_THEN_NETWORK query can answer twice, first
            // from cache and then from the network; without this the second answer would append
            // duplicate tags.
            presenter.tagList.clear();
            // An empty result still reaches the view as an empty list, so tags from an earlier
            // answer are not left on screen.
            if (list.size() == 0) {
                if (presenter.isViewAttached()) {
                    presenter.getView().showTagList(presenter.tagList);
                }
                return;
            }
            LocationRegionTagData tag;
            ArrayList<LocationRegionData> regionDataArrayList = new ArrayList<>();
            // The first POI seeds the current tag and its genre, which is why the loop below
            // starts at index 1.
            POI poi = (POI) list.get(0);
            POIGenre genre = (POIGenre) poi.getGenre();
            tag = new LocationRegionTagData();
            tag.setName(genre.getName());
            tag.setType(genre.getType());
            tag.setUseMap(genre.useMap());
            tag.setOrder(genre.getOrder());
            tag.setIconUrl(genre.getIconUrl());
            regionDataArrayList.add(new LocationRegionData(poi.getName(), poi.getFloorName(), poi.getLongitude(), poi.getLatitude(), poi.getOrder()));
            // POIs arrive ordered by genre; group consecutive ones with the same genre name into one tag
            for (int i = 1; i < list.size(); i++) {
                POI tmpPoi = (POI) list.get(i);
                POIGenre tmpGenre = (POIGenre) tmpPoi.getGenre();
                // Grouping compares names only, and only against the previous POI, so a name that
                // reappears after a different one opens a separate tag.
                if (genre.getName().equals(tmpGenre.getName())) {
                    regionDataArrayList.add(new LocationRegionData(tmpPoi.getName(), tmpPoi.getFloorName(), tmpPoi.getLongitude(),
                            tmpPoi.getLatitude(), tmpPoi.getOrder()));
                } else {
                    Collections.sort(regionDataArrayList);
                    tag.setLocationRegionDatas(regionDataArrayList);
                    presenter.tagList.add(tag);
                    regionDataArrayList = new ArrayList<>();
                    tag = new LocationRegionTagData();
                    tag.setName(tmpGenre.getName());
                    tag.setType(tmpGenre.getType());
                    tag.setUseMap(tmpGenre.useMap());
                    tag.setOrder(tmpGenre.getOrder());
                    tag.setIconUrl(tmpGenre.getIconUrl());
                    regionDataArrayList.add(new LocationRegionData(tmpPoi.getName(), tmpPoi.getFloorName(), tmpPoi.getLongitude(),
                            tmpPoi.getLatitude(), tmpPoi.getOrder()));
                }
                genre = tmpGenre;
            }

            // The final group is never closed inside the loop; for genres A, A, B the loop closes
            // A at index 2 and this adds B.
            Collections.sort(regionDataArrayList);
            tag.setLocationRegionDatas(regionDataArrayList);
            presenter.tagList.add(tag);
            Collections.sort(presenter.tagList);
            if (presenter.isViewAttached()) {
                presenter.getView().showTagList(presenter.tagList);
            }
        }
    }
}
