/*
 * First step of the icon chain in RegionPresenter.loadProjectGenres: once the project is fetched,
 * it queries the project's genres relation for icon genres, ascending by order and capped at 1000,
 * and passes them to IconGenreCallback. Errors go to handleError.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.parse.Project;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

final class ProjectCallback implements GetCallback<Project> {
    private final RegionPresenter presenter;

    private ProjectCallback(RegionPresenter presenter) {
        this.presenter = presenter;
    }

    public static GetCallback create(RegionPresenter presenter) {
        return new ProjectCallback(presenter);
    }

    /**
     * The not-equal-false test on visible keeps genres whose visible field is unset as well as
     * those set to true.
     */
    @Override
    public void done(Project project, ParseException e) {
        if (e != null) {
            presenter.handleError(e);
        } else {
            ((Project) project).getGenres().getQuery()
                    .whereEqualTo("isIcon", true)
                    .orderByAscending("order")
                    .whereNotEqualTo("visible", false)
                    .setLimit(1000)
                    .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                    .findInBackground(IconGenreCallback.create(presenter));
        }
    }
}
