package com.quarovia.ipsmap.ui.activity;

import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.MixpanelEvent;
import com.quarovia.location.ipsmap.utils.T;
import com.fenrovia.engine.SAILS;

/**
 * Map loading callbacks. The map view starts either from the cache or, when there is no cache,
 * after the network download finishes, never both ways.
 */
class IpsMapActivity$24 implements SAILS.OnLoadStatusCallback {
    /**
     * Set once the cache is loaded. From then on, network progress goes to the thin progress bar
     * instead of the progress dialog.
     */
    boolean cacheLoaded;

    final IpsMapActivity this$0;

    @Override
    public void onCacheLoaded() {
        cacheLoaded = true;
        // The GPS floor layer is set before the map view is initialized.
        this$0.sails.setGPSFloorLayer(this$0.project.getGpsFloorlayer() + "");
        this$0.runOnUiThread(() -> {
            this$0.progressDialog.showDialog();
            this$0.mapViewInitial();
            this$0.engineLocationProcedure();
        });
    }

    @Override
    public void onNetworkLoadingProgress(boolean finished, final int networkDownloadPercent) {
        if (!cacheLoaded)
            this$0.progressDialog.setProgress(networkDownloadPercent);
        else
        if (cacheLoaded && this$0.getIntent().getStringExtra("request_target_id") == null) {
            // map already shown from cache: report the update in the progress bar instead
            this$0.runOnUiThread(() -> {
                this$0.progressBar.setVisibility(0);
                this$0.progressBar.setProgress(networkDownloadPercent);
            });
        }
        // Download finished over a cached map: hide the bar and reset it to 0 for the next load.
        // The map view is not initialized again.
        if (finished && cacheLoaded && this$0.getIntent().getStringExtra("request_target_id") == null)
        {
            this$0.runOnUiThread(() -> {
                this$0.progressBar.setVisibility(8);
                this$0.progressBar.setProgress(0);
            });
        } else
        if (finished && !cacheLoaded)
        {
            MixpanelEvent.timeLoadMapTrack(true);
            this$0.sails.setGPSFloorLayer(this$0.project.getGpsFloorlayer() + "");
            this$0.progressDialog.showDialog();
            this$0.runOnUiThread(() -> {
                this$0.mapViewInitial();
                this$0.engineLocationProcedure();
            });
        }
    }

    @Override
    public void onNetworkLoadingFailed(final String message) {
        // called on the loading thread: the toast goes on the UI thread below
        L.e("sails", "load map fail");
        MixpanelEvent.timeLoadMapTrack(false);
        this$0.runOnUiThread(() -> {
            T.showShort(message);
            // the load failed: close the progress dialog
            this$0.progressDialog.dismissDialog();
        });
    }

    IpsMapActivity$24(IpsMapActivity activity) {
        this$0 = activity;
        cacheLoaded = false;
    }
}
