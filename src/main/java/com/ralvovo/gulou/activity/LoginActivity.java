/*
 * Lets the user sign in with phone and password, or through QQ, and sends the outcome to the app's
 * server through JDHttpClient. A successful server reply is parsed into a UserBean, stored with
 * the user manager, and followed by opening MainActivity. The QQ path runs through the SDK:
 * qqClick starts it, onActivityResult hands the returned result back to it, and BaseUiListener
 * then forwards the openid and token together with the static loginType. WeChat login is handed to
 * WechatLogin.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.utils.WechatLogin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

/**
 * A login screen that offers login via phone/password, QQ or WeChat.
 */
public class LoginActivity extends BaseActivity implements UserManager.OnUserStateChangeListener {

    public static String TAG = LoginActivity.class.getSimpleName();
    @BindView(R.id.et_login_phone)
    EditText etLogin;
    @BindView(R.id.et_login_pwd)
    EditText etPsw;
    @BindView(R.id.qq_login)
    LinearLayout llQqLogin;
    @BindView(R.id.wechat_login)
    LinearLayout llWechatLogin;
    /**
     * Static, and set by the click listener just before a third-party login starts, so the QQ
     * callback sends the matching type ("qq" or "weixin") to the server.
     */
    public static String loginType;
    MyClickListener listener = new MyClickListener();

    private IWXAPI iwxapi;
    public static boolean isWXLogin = false;
    Tencent mTencent;
    BaseUiListener mBaseUiListener;

    @SuppressWarnings("all")
    class MyClickListener extends OnContinuousClickListener {
        @Override
        public void onContinuousClick(View v) {
            switch (v.getId()) {
                case R.id.qq_login:
                    loginType = "qq";
                    qqClick();
                    break;
                case R.id.wechat_login:
                    loginType = "weixin";
                    wechatClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding has to run before the fields below are used, since click listeners are set on
        // the bound layouts.
        ButterKnife.bind(this);
        // One listener instance is shared by qqClick and onActivityResult, so the SDK reports to
        // the same object that started the login.
        mBaseUiListener = new BaseUiListener();
        hideToolbar();
        checkNetworkStatus();
        llQqLogin.setOnClickListener(listener);
        llWechatLogin.setOnClickListener(listener);
    }

    @OnClick(R.id.register_action)
    public void toRegisterPage() {
        Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.tv_forget_pwd)
    public void toForgetPage() {
        Intent i = new Intent(LoginActivity.this, ForgetPswActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.tv_login_btn)
    public void toMainPage() {
        // These checks use the same trimmed text that the request sends, so input made only of
        // spaces is treated as empty.
        if (TextUtils.isEmpty(etLogin.getText().toString().trim())) {
            ToastUtils.show(this, "请输入手机号");
        } else if (TextUtils.isEmpty(etPsw.getText().toString().trim())) {
            ToastUtils.show(this, "请输入密码");
        } else {
            // Both fields are sent trimmed, along with the app's package name. The handler reads
            // the reply as a BaseBean whose data is a JSON string.
            JDHttpClient.getInstance().requestLogin(LoginActivity.this, etLogin.getText().toString().trim(), etPsw.getText().toString().trim(),
                    application.getPackageName(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if (result.isSuccess()) {
                                // The analytics sign-in uses the phone number as the profile id.
                                // Any exception from it is dropped so it cannot stop the login.
                                try{
                                    MobclickAgent.onProfileSignIn(etLogin.getText().toString().trim());
                                   }catch (Exception e){}
                                // The data string is parsed into a UserBean before the user
                                // manager is reset to it.
                                UserBean user = JSONObject.parseObject(result.getData(), UserBean.class);
                                application.userManager.resetUser(user);
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(i);
                            } else {
                                ToastUtils.show(LoginActivity.this, result.getMessage());
                            }
                        }
                    });
        }
    }

    public void qqClick() {
        // A new SDK instance is created on each click. The requested scope is
        // "get_user_info,add_t", and results go to mBaseUiListener.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mTencent.login(this, "get_user_info,add_t", mBaseUiListener);
    }

    public void wechatClick() {
        WechatLogin.getInstance().wx_Login();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired between onResume and onPause under the same page name, so
        // the analytics library can time the visit.
        MobclickAgent.onPageStart("登录页");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录页");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result returned from the QQ login screen to the SDK, which then calls
        // onComplete, onError or onCancel on mBaseUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
    }

    private class BaseUiListener implements IUiListener {
        private String nickname;

        @Override
        public void onComplete(Object response) {
            try {
                // The SDK response is read as JSON for its openid and access_token, which are sent
                // to the server with the login type.
                JSONObject obj = JSON.parseObject(response.toString());
                final String openid = obj.getString("openid");
                final String access_token = obj.getString("access_token");
                JDHttpClient.getInstance().requestOauthLogin(LoginActivity.this, access_token, openid, loginType, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        // On success, MainActivity is opened, the user is stored and this activity
                        // is finished, so back navigation skips the login screen.
                        if (result.isSuccess()) {
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(i);
                            UserBean user = JSONObject.parseObject(result.getData(), UserBean.class);
                            MyApplication.getInstance().userManager.resetUser(user);
                            LoginActivity.this.finish();
                        } else if (result.getInfoCode() == 201) {
                            Intent i = new Intent(LoginActivity.this, BindPhoneActivity.class);
                            i.putExtra("openid", openid);
                            i.putExtra("accesstoken", access_token);
                            startActivity(i);
                        } else {
                            ToastUtils.show(LoginActivity.this, result.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                // Failures while parsing the response or starting the request are only logged, so
                // the user sees no message for them.
                Log.e("LoginPARSEERROR", e.getMessage());
            }
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's error message as it was given.
            ToastUtils.show(LoginActivity.this, e.errorMessage);

        }

        @Override
        public void onCancel() {
            ToastUtils.show(LoginActivity.this, "已取消");
        }
    }

}
