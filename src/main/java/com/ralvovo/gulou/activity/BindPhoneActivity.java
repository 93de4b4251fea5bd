/*
 * Binds a phone number to an outside login: the access token and openid come in as intent extras,
 * the user requests a verification code, then submits the phone and code together with them. A
 * successful code request hides the keyboard and starts a 120-second countdown that keeps the code
 * button disabled until onFinish re-enables it. Failed requests are counted, and from the third
 * one on the button stays disabled. A successful bind parses the returned user, stores it and
 * opens MainActivity. onDestroy cancels the timer so it stops writing to the button once the
 * screen is gone.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.utils.JDUtils;
import com.umeng.analytics.MobclickAgent;

public class BindPhoneActivity extends BaseActivity {

    private String accesstoken;
    private String openid;
    private DelaySender mDelaySender;
    private boolean isSendVarifySuccess = false;
    /**
     * Only incremented and never reset, so failures add up over the life of this screen even after
     * a success.
     */
    private int failCount = 0;

    @BindView(R.id.et_register_phone)
    EditText etPhone;

    @BindView(R.id.tv_request_code)
    TextView tvCode;

    @BindView(R.id.tv_bind_btn)
    TextView bindPhoneBtn;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Both extras are passed unchanged to the bind request; they are null if the launcher did
        // not set them.
        accesstoken = getIntent().getStringExtra("accesstoken");
        openid = getIntent().getStringExtra("openid");

        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "绑定手机", true, false);
    }

    @OnClick(R.id.tv_request_code)
    public void clickVerifyCode() {
        // Only emptiness is checked on the client, and the number itself is judged by the server's
        // reply.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ToastUtils.show(this,"请输入手机号");
        } else {
            showLoadingView();
            JDHttpClient.getInstance().requestVerifyCode(this, etPhone.getText().toString(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
            }) {
                @Override
                public void onRequestCallback(BaseBean<String> result) {
                    super.onRequestCallback(result);
                    if (result.isSuccess()) {
                        JDUtils.hideIME(BindPhoneActivity.this);
                        tvCode.setText(R.string.waiting_for_send_varify);
                        isSendVarifySuccess = true;
                        showToast(getString(R.string.get_valify_code_success));
                        startCountTime();
                    } else {
                        // From the third failed request on, the code button is disabled.
                        failCount++;
                        tvCode.setEnabled(failCount<3);
                        isSendVarifySuccess = false;
                        ToastUtils.show(BindPhoneActivity.this,result.getMessage());

                    }
                    // Runs after either branch, so the loading view always closes once the reply
                    // arrives.
                    dismissLoadingView();
                }
            });
        }
    }

    @OnClick(R.id.tv_bind_btn)
    public void clickRegister(){
        if (TextUtils.isEmpty(etPhone.getText().toString())){
           ToastUtils.show(this,"请输入手机号");
        }else if (TextUtils.isEmpty(etVerifyCode.getText().toString())){
            ToastUtils.show(this,"请输入验证码");
        }else {

            showLoadingView();
            // loginType is a static field on LoginActivity and is read at click time.
            JDHttpClient.getInstance().requestOauthBind(this,accesstoken,openid,etVerifyCode.getText().toString(),etPhone.getText().toString(),LoginActivity.loginType,
                    "YOUR_APP_ID",
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if (result.isSuccess()){
                                // Any analytics exception is swallowed, so it cannot stop the user
                                // from being saved.
                                try {
                                    MobclickAgent.onProfileSignIn(LoginActivity.loginType, etPhone.getText().toString().trim());
                                } catch (Exception e) {

                                }
                                UserBean user = JSONObject.parseObject(result.getData(), UserBean.class);
                                application.userManager.resetUser(user);
                                Intent i = new Intent(BindPhoneActivity.this, MainActivity.class);
                                // This screen is not finished here and stays in the back stack
                                // beneath MainActivity.
                                startActivity(i);
                            }else {
                                ToastUtils.show(BindPhoneActivity.this,result.getMessage());
                            }

                            dismissLoadingView();

                        }
                    });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer prevents further onTick and onFinish calls on views of a destroyed
        // activity.
        stopCountTime();
    }


    private void startCountTime() {
        tvCode.setEnabled(false);
        // Any running timer is cancelled first, so two countdowns never write to the same button.
        if (mDelaySender!=null){
            mDelaySender.cancel();
            mDelaySender = null;
        }
        // 120 000 ms in steps of 1 000 ms, so the label counts down through roughly 120 ticks
        // before onFinish.
        mDelaySender = new DelaySender(1000*120,1000);
        mDelaySender.start();

    }

    private class DelaySender extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public DelaySender(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 119 500 ms left shows 119.
            tvCode.setText(getString(R.string.re_send_valify_code_delay,millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            tvCode.setText(getString(R.string.re_send_valify_code));
            tvCode.setEnabled(true);
        }
    }

    private void stopCountTime(){
        if (mDelaySender!=null){
            mDelaySender.cancel();
            mDelaySender = null;
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("绑定手机号"); //统计页面
        MobclickAgent.onResume(this);       //统计时长
    }
    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("绑定手机号"); //统计页面
        MobclickAgent.onPause(this);
    }
}
