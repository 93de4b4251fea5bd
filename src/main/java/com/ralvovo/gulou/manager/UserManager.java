package com.ralvovo.gulou.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.storage.JDStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前登录用户：保存在 JDStorage 里（应用重启后仍在），变化时通知已注册的监听者。
 * 未登录时 getUserBean() 返回一个空的 UserBean（没有 id 和 token），调用方可以直接读它的字段。
 */
public class UserManager {
    private static final String KEY_USER = "userBean";
    /** The logged-in user's token; JDHttpClient sends it with every request. */
    public static final String KEY_TOKEN = "token";

    private final List<OnUserStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private UserBean userBean;

    public UserManager(Context context) {
        JDStorage.init(context);
        String json = JDStorage.getInstance().getStringValue(KEY_USER, null);
        userBean = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserBean.class);
    }

    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = new UserBean();
        }
        return userBean;
    }

    /** Replaces the user (null logs out), stores it and tells every listener. */
    public void resetUser(UserBean userBean) {
        this.userBean = userBean;
        JDStorage storage = JDStorage.getInstance();
        if (userBean == null) {
            storage.remove(KEY_USER);
            storage.remove(KEY_TOKEN);
        } else {
            storage.storeStringValue(KEY_USER, JSON.toJSONString(userBean));
            storage.storeStringValue(KEY_TOKEN, userBean.getToken() == null ? "" : userBean.getToken());
        }
        for (OnUserStateChangeListener l : listeners) {
            l.onUserChanged(userBean);
        }
    }

    /** Logged in when the stored user has a token from the server. */
    public boolean isLogin() {
        return userBean != null && !TextUtils.isEmpty(userBean.getToken());
    }

    public void registerOnUserChanged(OnUserStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterOnUserChanged(OnUserStateChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OnUserStateChangeListener {
        void onUserChanged(UserBean userBean);
    }
}
