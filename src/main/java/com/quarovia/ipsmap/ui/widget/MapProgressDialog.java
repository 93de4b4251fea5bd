package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

/**
 * Modal progress of the map screen: the map download percentage, or a plain wait while a route
 * is planned. setProgress may be called from the engine's loading thread.
 */
public class MapProgressDialog {
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView percentText;

    public MapProgressDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        percentText = (TextView) view.findViewById(R.id.tv_percent);
        dialog = new Dialog(context, R.style.IpsmapDialogCommon);
        dialog.setContentView(view);
        dialog.setCancelable(false);
    }

    public void showDialog() {
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setProgress(final int percent) {
        percentText.post(() -> {
            progressBar.setProgress(percent);
            percentText.setText(percent + "%");
        });
    }
}
