package com.ralvovo.gulou;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarovia.ipsmap.IpsMapSDK;
import com.ralvovo.gulou.manager.AlbumManager;
import com.ralvovo.gulou.manager.UserManager;

/**
 * The hospital app's Application: holds the logged-in user (userManager) for every screen, a
 * background handler for work off the main thread, and sets up the image loaders.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public UserManager userManager;
    /** The pictures picked for the consult being written. */
    public AlbumManager albumManager;
    private Handler mainHandler;
    private HandlerThread workThread;
    private Handler workHandler;

    public static MyApplication getInstance() {
        return instance;
    }

    /** versionName from the manifest ("1.04"), or "" when the package cannot be read. */
    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        userManager = new UserManager(this);
        albumManager = new AlbumManager();
        // universal-image-loader draws the doctor heads (ImageLoaderUtils); it must be set up once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // the indoor-map library (Parse server from ipsmap_parse_server_url); no WeChat share from the map
        IpsMapSDK.init(this, null);
    }

    /** A handler on a background looper, started on first use. */
    public synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            workThread = new HandlerThread("gulou-work");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
        return workHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
