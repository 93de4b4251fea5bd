/*
 * A single shared key-value store over one private SharedPreferences file: init opens it, and
 * getInstance hands it out but throws IllegalStateException until init has run. Every write goes
 * through apply, so reads see the new value at once while the disk write finishes in the
 * background.
 */
package com.ralvovo.gulou.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储（SharedPreferences "jd_storage"）：登录用户、论坛地址与 bbsToken、免打扰开关、经纬度等。
 * init(Context) 在 UserManager 创建时（应用启动时）和每次网络请求时调用。
 */
public class JDStorage {
    private static final String PREFS_NAME = "jd_storage";
    private static JDStorage instance;

    private final Context context;
    private final SharedPreferences prefs;

    private JDStorage(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // Falls back to the given context when it has no application context; holding the
        // application context keeps the store from pinning an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reference comparison: repeated calls from the same app reuse the instance, and only a
        // different context reopens the store.
        if (instance == null || instance.context != app) {
            instance = new JDStorage(app);
        }
    }

    public static synchronized JDStorage getInstance() {
        if (instance == null) {
            throw new IllegalStateException("JDStorage.init(Context) has not been called");
        }
        return instance;
    }

    /** The application context the store was opened with (for reading settings). */
    public Context getContext() {
        return context;
    }

    public String getStringValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void storeStringValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void storeBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
