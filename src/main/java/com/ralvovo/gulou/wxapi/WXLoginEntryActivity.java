/*
 * Receives WeChat SDK callbacks. The launching intent goes to WechatLogin.wxApi.handleIntent with
 * this activity as the handler, and onResp reports the outcome before closing.
 */
package com.ralvovo.gulou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvovo.gulou.utils.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调返回的入口
 */
public class WXLoginEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatLogin.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK://正确返回
                // On success, a login callback (isWXLogin set) finishes silently; any other
                // successful response shows a success toast.
                if (WechatLogin.isWXLogin) { //判断是否是第三方登录后的回调
                    finish();
                } else {
                    Toast.makeText(this, "成功!", Toast.LENGTH_LONG).show();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消!", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "被拒绝", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, "失败!", Toast.LENGTH_LONG).show();
        }
        // The flag is cleared on every response, so the next callback counts as non-login unless
        // something sets it again.
        WechatLogin.isWXLogin = false;
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns this one, then handles it and closes.
        setIntent(intent);
        WechatLogin.wxApi.handleIntent(intent, this);
        finish();
    }
}
