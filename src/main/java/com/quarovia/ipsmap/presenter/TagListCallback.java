package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.parse.ParseException;

import java.util.List;

/**
 * Forwards a find result to MappingPresenter.onGroupInfoLoaded with the name given at creation; the
 * error passes through unchanged.
 */
final class TagListCallback implements FindCallback<LocationShare> {
    private final MappingPresenter presenter;
    private final String name;

    private TagListCallback(MappingPresenter presenter, String name) {
        this.presenter = presenter;
        this.name = name;
    }

    public static FindCallback create(MappingPresenter presenter, String name) {
        return new TagListCallback(presenter, name);
    }

    @Override
    public void done(List<LocationShare> objects, ParseException e) {
        MappingPresenter.onGroupInfoLoaded(presenter, name, objects, e);
    }
}
