package com.ralvovo.gulou.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralvovo.gulou.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: asks the WeChat app for an authorisation (SendAuth). WeChat answers through
 * wxapi.WXLoginEntryActivity, which reads isWXLogin to know the answer belongs to a login.
 */
public class WechatLogin {
    /** The WeChat open-platform app id (a placeholder, like the other SDK ids of the app). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static IWXAPI wxApi;
    public static boolean isWXLogin;
    private static WechatLogin instance;

    public static synchronized WechatLogin getInstance() {
        if (instance == null) {
            instance = new WechatLogin();
        }
        return instance;
    }

    public void wx_Login() {
        Context context = MyApplication.getInstance();
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        wxApi.registerApp(APP_ID);
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "gulou_wx_login";
        isWXLogin = wxApi.sendReq(req);
    }
}
