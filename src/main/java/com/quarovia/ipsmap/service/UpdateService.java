/*
 * Builder.create(url).build(context) starts the service with the URL as an extra. onStartCommand
 * queues a DownloadManager request for that URL, saved in the app's external Downloads folder
 * under the URL's last path segment, shows a toast and stops the service. The download then goes
 * on in the system DownloadManager, not in this service.
 */
package com.quarovia.ipsmap.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.T;

/**
 * 下载新版本安装包：交给系统 DownloadManager，在通知栏显示进度，下载完成后点通知安装
 */
public class UpdateService extends Service {

    private static final String EXTRA_URL = "url";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or URL queues nothing, but the service still stops below.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (url != null) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            T.showShort(R.string.ipsmap_update_downloading);
        }
        // stopSelf(startId) stops the service only if no later start is pending.
        stopSelf(startId);
        // Not restarted if killed; the queued download doesn't depend on the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class Builder {

        private final String url;

        /**
         * Private, so create is the only way to get a Builder.
         */
        private Builder(String url) {
            this.url = url;
        }

        public static Builder create(String url) {
            return new Builder(url);
        }

        public void build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, url);
            context.startService(intent);
        }
    }
}
