package com.ralvovo.gulou;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.ralvovo.gulou.manager.AlbumManager;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.utils.WechatLogin;
import com.ralvovo.gulou.wxapi.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
        // the indoor-map library (Parse server from ipsmap_parse_server_url), sharing to WeChat as
        // ShareActivity does; it shows the logged-in user's phone
        IpsMapSDK.init(this, this::shareToWechat);
        userManager.registerOnUserChanged(user -> SpUtils.setUserMobile(this, user == null ? null : user.getPhone()));
    }

    /** a page of the indoor map, to a WeChat chat */
    private void shareToWechat(String title, String desc, String url, Bitmap icon) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WechatLogin.APP_ID, true);
        api.registerApp(WechatLogin.APP_ID);
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        msg.thumbData = Util.bmpToByteArray(icon, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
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
