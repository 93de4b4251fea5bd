package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

import java.util.List;

/**
 * Passes the clicked area list from SAILSMapView unchanged to onMapRegionClick. Empty or null lists
 * are not filtered here.
 */
final class RegionClickBridge implements SAILSMapView.OnRegionClickListener {
    private final IpsMapActivity owner;

    private RegionClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnRegionClickListener create(final IpsMapActivity owner) {
        return new RegionClickBridge(owner);
    }

    @Override
    public void onClick(final List area) {
        IpsMapActivity.onMapRegionClick(owner, area);
    }
}
