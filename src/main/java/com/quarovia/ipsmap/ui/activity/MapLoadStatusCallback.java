/*
 * Drives the map-loading UI from the engine's load events. A cache load, or a finished network
 * download when no cache was loaded, sets the GPS floor layer and shows the progress dialog. It
 * then starts map view setup and location on the UI thread. The cacheLoaded flag, set by
 * onCacheLoaded, decides whether download progress feeds that dialog or a separate progress bar.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.MixpanelEvent;
import com.quarovia.location.ipsmap.utils.T;
import com.fenrovia.engine.SAILS;

class MapLoadStatusCallback implements SAILS.OnLoadStatusCallback {
    /**
     * Stays true once set. It picks the progress path and stops a finished download from setting
     * the map up again after a cache load.
     */
    boolean cacheLoaded;

    final IpsMapActivity activity;

    @Override
    public void onCacheLoaded() {
        cacheLoaded = true;
        activity.sails.setGPSFloorLayer(activity.project.getGpsFloorlayer() + "");
        activity.runOnUiThread(() -> {
            activity.progressDialog.showDialog();
            activity.mapViewInitial();
            activity.engineLocationProcedure();
        });
    }

    @Override
    public void onNetworkLoadingProgress(boolean finished, final int networkDownloadPercent) {
        // Before a cache load, progress goes to the dialog. After it, only the progress bar moves,
        // and only when the launching intent has no request_target_id.
        if (!cacheLoaded)
            activity.progressDialog.setProgress(networkDownloadPercent);
        else
        if (cacheLoaded && activity.getIntent().getStringExtra("request_target_id") == null) {
            // map already shown from cache: report the update in the progress bar instead
            activity.runOnUiThread(() -> {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(networkDownloadPercent);
            });
        }
        if (finished && cacheLoaded && activity.getIntent().getStringExtra("request_target_id") == null)
        {
            activity.runOnUiThread(() -> {
                activity.progressBar.setVisibility(View.GONE);
                activity.progressBar.setProgress(0);
            });
        } else
        if (finished && !cacheLoaded)
        {
            // Load timing is recorded as a success only on this download path, not on a cache
            // load.
            MixpanelEvent.timeLoadMapTrack(true);
            activity.sails.setGPSFloorLayer(activity.project.getGpsFloorlayer() + "");
            activity.progressDialog.showDialog();
            activity.runOnUiThread(() -> {
                activity.mapViewInitial();
                activity.engineLocationProcedure();
            });
        }
    }

    @Override
    public void onNetworkLoadingFailed(final String message) {
        // called on the loading thread: the toast goes on the UI thread below
        L.e("sails", "load map fail");
        MixpanelEvent.timeLoadMapTrack(false);
        activity.runOnUiThread(() -> {
            T.showShort(message);
            // the load failed: close the progress dialog
            activity.progressDialog.dismissDialog();
        });
    }

    MapLoadStatusCallback(IpsMapActivity activity) {
        this.activity = activity;
        cacheLoaded = false;
    }
}
