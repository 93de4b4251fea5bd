/*
 * Routes a view click to SearchPanelController.onSearchTriggerClick, passing the controller
 * captured by create and the clicked view; it holds a controller reference, not an activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class SearchTriggerClickListener
        implements View.OnClickListener {
    private final SearchPanelController controller;

    private SearchTriggerClickListener(SearchPanelController searchPanelController) {
        this.controller = searchPanelController;
    }

    public static View.OnClickListener create(SearchPanelController searchPanelController) {
        return new SearchTriggerClickListener(searchPanelController);
    }

    @Override
    public void onClick(View view) {
        SearchPanelController.onSearchTriggerClick(this.controller, view);
    }
}
