package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Forwards a find result to MappingPresenter.onTagListLoaded with the name given at creation; the
 * error passes through unchanged.
 */
final class TagListCallback implements FindCallback {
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
    public void done(List objects, ParseException e) {
        presenter.onTagListLoaded(name, objects, e);
    }
}
