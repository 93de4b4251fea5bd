package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

import java.util.List;

/**
 * Passes the clicked area list from SAILSMapView unchanged to onRegionClick31. Empty or null lists
 * are not filtered here.
 */
final class RegionClickBridge31 implements SAILSMapView.OnRegionClickListener {
    private final IpsMapActivity owner;

    private RegionClickBridge31(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnRegionClickListener create(final IpsMapActivity owner) {
        return new RegionClickBridge31(owner);
    }

    @Override
    public void onClick(final List area) {
        IpsMapActivity.onRegionClick31(owner, area);
    }
}
