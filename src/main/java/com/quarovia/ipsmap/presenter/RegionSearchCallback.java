package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.parse.ParseException;

import java.util.List;

/**
 * Forwards a find result to MappingPresenter.onMyGroupLoaded with the flag and name captured at
 * creation, since the query result carries neither back.
 */
final class RegionSearchCallback implements FindCallback<LocationShare> {
    private final MappingPresenter presenter;
    private final boolean flag;
    private final String name;

    private RegionSearchCallback(MappingPresenter presenter, boolean flag, String name) {
        this.presenter = presenter;
        this.flag = flag;
        this.name = name;
    }

    public static FindCallback create(MappingPresenter presenter, boolean flag, String name) {
        return new RegionSearchCallback(presenter, flag, name);
    }

    @Override
    public void done(List<LocationShare> pois, ParseException e) {
        MappingPresenter.onMyGroupLoaded(presenter, flag, name, pois, e);
    }
}
