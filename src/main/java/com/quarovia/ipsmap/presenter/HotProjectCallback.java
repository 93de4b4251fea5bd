/*
 * Second step of RegionPresenter.loadHotGenres: once the project arrives, it queries the project's
 * genres relation for entries marked hot, in ascending order, and passes them to HotGenreCallback.
 * Errors go to handleError.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.parse.Project;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

final class HotProjectCallback implements GetCallback<Project> {
    private final RegionPresenter presenter;

    private HotProjectCallback(RegionPresenter presenter) {
        this.presenter = presenter;
    }

    public static GetCallback create(RegionPresenter presenter) {
        return new HotProjectCallback(presenter);
    }


    /**
     * The project fetch uses CACHE_THEN_NETWORK, so this may run twice and start the genre query
     * each time.
     */
    @Override
    public void done(Project project, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            ((Project) project).getGenres().getQuery()
                    .whereEqualTo("hot", true)
                    .orderByAscending("order")
                    .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                    .findInBackground(HotGenreCallback.create(presenter));
        }
    }
}
