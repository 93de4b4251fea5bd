package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.parse.ParseException;

import java.util.List;

/**
 * Forwards a find result to MappingPresenter.on24hGroupsLoaded with the list given at creation; the
 * error passes through unchanged.
 */
final class PoiListCallback implements FindCallback<LocationShare> {
    private final MappingPresenter presenter;
    private final List results;

    private PoiListCallback(MappingPresenter presenter, List results) {
        this.presenter = presenter;
        this.results = results;
    }

    public static FindCallback create(MappingPresenter presenter, List results) {
        return new PoiListCallback(presenter, results);
    }

    @Override
    public void done(List<LocationShare> pois, ParseException e) {
        MappingPresenter.on24hGroupsLoaded(presenter, results, pois, e);
    }
}
