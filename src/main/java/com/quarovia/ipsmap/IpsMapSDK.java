/*
 * Sets up the indoor-map SDK and opens project maps, keeping the shared setup in static fields.
 * init must run first: it reads the Parse application ID, server URL, Mapbox and Mixpanel tokens
 * and the app scheme from string resources, and it sets up Parse only once per process. getMapList
 * loads the projects ordered by "order" into the shared DataHolder list and reports that list as
 * JSON. openIpsMapActivity checks that a location provider is on, then starts the map screen by
 * class name with the project ID as an extra.
 */
package com.quarovia.ipsmap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.mapbox.mapboxsdk.Mapbox;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.location.ipsmap.GetCallBack;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.parse.AndroidLSR;
import com.quarovia.location.ipsmap.model.parse.Background;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.MapData;
import com.quarovia.location.ipsmap.model.parse.NavigationPhoto;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.model.parse.POIGenre;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.MixpanelEvent;
import com.quarovia.location.ipsmap.utils.T;

import java.util.List;

/**
 * 室内地图 SDK 入口：宿主在 Application 里 init 一次（Parse 服务器地址等取自字符串资源），
 * 之后取项目列表、打开项目的室内地图
 */
public final class IpsMapSDK {

    /** 室内地图页读取项目 ID 的 extra */
    public static final String EXTRA_MAP_ID = "map_id";
    /**
     * The activity is started by this name string, not a class literal, so nothing catches a
     * rename or move of IpsMapActivity; the string must change with it.
     */
    private static final String MAP_ACTIVITY = "com.quarovia.ipsmap.ui.activity.IpsMapActivity";

    /** 宿主应用的信息（分享链接里的 scheme） */
    public static App app;
    private static Config config;
    private static ShareListener shareListener;
    /**
     * Guards only the Parse block; the rest of init runs on every call, so a second init replaces
     * config, app and shareListener, but Parse keeps the server settings from the first call.
     */
    private static boolean parseInitialized;

    private IpsMapSDK() {
    }

    /**
     * @param listener 宿主的分享实现（微信）；null 时不提供分享给好友
     */
    public static void init(Context context, ShareListener listener) {
        Context appContext = context.getApplicationContext();
        T.init(appContext);
        IpsUtils.init(appContext);
        config = new Config(appContext.getString(R.string.ipsmap_parse_app_id), appContext.getString(R.string.ipsmap_parse_server_url));
        // Parse 每个进程只能初始化一次；不开本地数据库，查询的 setCachePolicy 才可用
        if (!parseInitialized) {
            // Subclasses are registered before Parse.initialize, which the Parse SDK expects, so
            // queries return Project, POI and the others as their own types.
            ParseObject.registerSubclass(Project.class);
            ParseObject.registerSubclass(POI.class);
            ParseObject.registerSubclass(POIGenre.class);
            ParseObject.registerSubclass(LocationShare.class);
            ParseObject.registerSubclass(Background.class);
            ParseObject.registerSubclass(AndroidLSR.class);
            ParseObject.registerSubclass(NavigationPhoto.class);
            Parse.initialize(new Parse.Configuration.Builder(appContext)
                    .applicationId(config.getApplicationId())
                    .server(config.getServerUrl())
                    .build());
            // Set only after initialize returns, so if it throws, a later init tries the whole
            // setup again.
            parseInitialized = true;
        }
        Mapbox.getInstance(appContext, appContext.getString(R.string.ipsmap_mapbox_access_token));
        MixpanelEvent.init(appContext, appContext.getString(R.string.ipsmap_mixpanel_token));
        app = new App(appContext.getString(R.string.ipsmap_app_scheme));
        // Stored as given, so null is kept; each init call replaces the earlier listener.
        shareListener = listener;
    }

    /** init 之后非空 */
    public static Config getConfig() {
        return config;
    }

    public static ShareListener getShareListener() {
        return shareListener;
    }

    /** 同 getShareListener */
    public static ShareListener a() {
        return shareListener;
    }

    /**
     * 取全部项目，填入 DataHolder 的项目列表，再在主线程回调（JSON 为该列表）
     */
    public static void getMapList(final GetCallBack callBack) {
        // At most 1000 projects come back; any beyond the first 1000 by "order" are left out.
        ParseQuery.getQuery(Project.class)
                .orderByAscending("order")
                .setLimit(1000)
                .findInBackground(new FindCallback<Project>() {
                    @Override
                    public void done(List<Project> projects, ParseException e) {
                        // On failure the DataHolder list is left as it was and onSuccess is not
                        // called.
                        if (e != null) {
                            callBack.onError(e);
                            return;
                        }
                        // The shared list is cleared and refilled in place, so anyone holding the
                        // same list object sees the new projects; an empty result leaves it empty
                        // and sends "[]".
                        List<MapData> mapDataList = DataHolder.getInstance().getMapDataList();
                        mapDataList.clear();
                        for (Project project : projects) {
                            mapDataList.add(new MapData(project.getObjectId(), project.getName(), project.getTitle(),
                                    project.getPicture(), project.getDistrictName(), project.getLat(), project.getLng()));
                        }
                        callBack.onSuccess(JSON.toJSONString(mapDataList));
                    }
                });
    }

    /**
     * 打开项目的室内地图。定位服务关着时（室内定位要用）先请用户去设置里打开
     */
    public static void openIpsMapActivity(Context context, String projectObjectId) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either GPS or network location is enabled; only both off
        // triggers the dialog.
        boolean locationOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A non-Activity context can't host the dialog, so in that case the map opens even with
        // location off.
        if (!locationOn && context instanceof Activity) {
            Activity activity = (Activity) context;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.ipsmap_open_location_title)
                    .setMessage(R.string.ipsmap_open_location_message)
                    .setPositiveButton(R.string.ipsmap_open_location_settings,
                            IntentClickListener.create(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(R.string.ipsmap_cancel, DismissClickListener.getInstance())
                    .show();
            // The map is not opened here; the caller has to call again once location is on.
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, MAP_ACTIVITY);
        intent.putExtra(EXTRA_MAP_ID, projectObjectId);
        if (!(context instanceof Activity)) {
            // Android requires this flag when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 对话框“去设置”：打开准备好的设置页
    static void access$4300(Activity activity, Intent intent, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(intent);
    }

    // 对话框“取消”
    static void access$8600(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** SDK 配置：Parse 的应用 ID 和服务器地址 */
    public static final class Config {
        private final String applicationId;
        private final String serverUrl;

        /**
         * Package-private, so only init creates a Config.
         */
        Config(String applicationId, String serverUrl) {
            this.applicationId = applicationId;
            this.serverUrl = serverUrl;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }

    /** 宿主应用 */
    public static final class App {
        private final String scheme;

        App(String scheme) {
            this.scheme = scheme;
        }

        public String getScheme() {
            return scheme;
        }
    }

    /** 宿主提供的分享 */
    public interface ShareListener {
        void shareToWechat(String title, String desc, String url, Bitmap icon);
    }
}
