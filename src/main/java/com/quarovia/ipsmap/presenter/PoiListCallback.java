package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Forwards a find result to MappingPresenter.onPoiListLoaded with the list given at creation; the
 * error passes through unchanged.
 */
final class PoiListCallback implements FindCallback {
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
    public void done(List pois, ParseException e) {
        presenter.onPoiListLoaded(results, pois, e);
    }
}
