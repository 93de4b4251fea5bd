/*
 * Forwards LocationSheet state changes to SearchPanelController.onPositionStateChange; unlike most
 * listeners in this package it captures a SearchPanelController rather than an activity, and it
 * passes the new int state along unchanged.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.LocationSheet;

final class IpsMapPositionListener
        implements LocationSheet.StateListener {
    private final SearchPanelController controller;

    private IpsMapPositionListener(SearchPanelController searchPanelController) {
        this.controller = searchPanelController;
    }

    public static LocationSheet.StateListener create(SearchPanelController searchPanelController) {
        return new IpsMapPositionListener(searchPanelController);
    }

    @Override
    public void onStateChange(int n) {
        SearchPanelController.onPositionStateChange(this.controller, n);
    }
}
