/*
 * Routes a view click to SearchPanelController.onVoiceSearchClick, passing the controller captured
 * by create and the clicked view; it holds a controller reference, not an activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class VoiceSearchClickListener
        implements View.OnClickListener {
    private final SearchPanelController controller;

    private VoiceSearchClickListener(SearchPanelController searchPanelController) {
        this.controller = searchPanelController;
    }

    public static View.OnClickListener create(SearchPanelController searchPanelController) {
        return new VoiceSearchClickListener(searchPanelController);
    }

    @Override
    public void onClick(View view) {
        SearchPanelController.onVoiceSearchClick(this.controller, view);
    }
}
