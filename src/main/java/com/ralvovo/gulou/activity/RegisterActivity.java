/*
 * Runs the registration screen. The user asks for a verification code for the entered phone
 * number, then submits the phone, the code and a password. A successful code request starts a
 * two-minute countdown on the code button through the inner CountDownTimer, which onDestroy
 * cancels. Repeated failed requests disable that button. A successful registration parses the
 * returned user, hands it to application.userManager and opens MainActivity.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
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

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity  {


    @BindView(R.id.et_register_phone)
    EditText etPhone;
    @BindView(R.id.et_register_pwd)
    EditText etPwd;
    @BindView(R.id.tv_register_btn)
    TextView registerBtn;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.tv_request_code)
    TextView tvCode;
    /**
     * Its checked state mirrors password visibility: checked means plain text, unchecked means
     * masked.
     */
    @BindView(R.id.cb_show_hide_psw)
    CheckBox checkBox;
    @BindView(R.id.tv_announcement)
    TextView tvAnnouncement;
    //是否发送验证码成功
    private boolean isSendVarifySuccess=false;
    //记录验证码失败次数，失败3次禁用验证码获取
    private int failCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because the binding searches the
        // window's decor view for every required id.
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        showCustomView("TOPTITLE","注册", true, false);

        // The underline flag is added to the existing paint flags.
        tvAnnouncement.getPaint().setFlags(tvAnnouncement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvAnnouncement.setText("《爱乐孕使用协议与隐私条款》");
    }

    /**
     * Flips the checkbox and the password field together, so tapping the row toggles visibility.
     * HideReturnsTransformationMethod shows the characters and PasswordTransformationMethod masks
     * them.
     */
    @OnClick(R.id.rl_showPsw)
    public void clickShowPsw(){
        if(checkBox.isChecked()){
            checkBox.setChecked(false);
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else{
            checkBox.setChecked(true);
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册页面");
        MobclickAgent.onPause(this);
    }

    /**
     * The phone number is trimmed before the check and before sending, so an entry of only spaces
     * is rejected like an empty one.
     */
    @OnClick(R.id.tv_request_code)
    public void clickVerifyCode(){
        if(TextUtils.isEmpty(etPhone.getText().toString().trim())){
            ToastUtils.show(this,"请输入手机号");
        }else {
            showLoadingView();
            JDHttpClient.getInstance().requestVerifyCode(this, etPhone.getText().toString().trim(),
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {

                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            // On success the button gets a waiting text. startCountTime then
                            // disables it, and its ticks replace that text with the countdown.
                            if (result.isSuccess()) {
                                JDUtils.hideIME(RegisterActivity.this);
                                //请求验证码成功
                                tvCode.setText(R.string.waiting_for_send_varify);
                                isSendVarifySuccess=true;
                                showToast(getString(R.string.get_valify_code_success));
                                startCountTime();
                            } else {
                                // failCount lasts as long as the activity and nothing here resets
                                // it. Failures 1 and 2 leave the button enabled; failure 3 calls
                                // setEnabled(false).
                                failCount++;
                                // From the third failure on, the button is disabled.
                                tvCode.setEnabled(failCount<3);
                                isSendVarifySuccess=false;
                                ToastUtils.show(RegisterActivity.this, result.getMessage());
                            }

                            dismissLoadingView();
                        }
                    });
        }
    }

    /**
     * These checks use the untrimmed text, so a field holding only spaces passes and is sent as it
     * is.
     */
    @OnClick(R.id.tv_register_btn)
    public void clickRegister(){
        if(TextUtils.isEmpty(etPhone.getText().toString())){
            ToastUtils.show(this,"请输入手机号");
        }else if(TextUtils.isEmpty(etPwd.getText().toString())){
            ToastUtils.show(this,"请输入密码");
        }else if(TextUtils.isEmpty(etVerifyCode.getText().toString())){
            ToastUtils.show(this,"请输入验证码");
        }else {
            showLoadingView();
            // The same password text is passed for both password arguments, so this screen has no
            // separate confirmation field.
            JDHttpClient.getInstance().requestRegister( this, etPhone.getText().toString(),
                    etVerifyCode.getText().toString(), etPwd.getText().toString(), etPwd.getText().toString(),
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if (result.isSuccess()) {
                                // The response data is a JSON string parsed into a UserBean. This
                                // method does not finish the activity after starting MainActivity.
                                UserBean user = JSONObject.parseObject(result.getData(), UserBean.class);
                                application.userManager.resetUser(user);
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(intent);

                            } else {
                                // A failed registration only shows the server's message; the user
                                // stays on this screen, logged out.
                                ToastUtils.show(RegisterActivity.this, result.getMessage());
                            }

                            dismissLoadingView();
                        }
                    });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops onTick and onFinish from writing to tvCode after the
        // screen is destroyed.
        stopCountTime();
    }

    /**
     * 获取验证码倒计时
     */
    private class DelaySender extends CountDownTimer{

        public DelaySender(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division; for example, 119500 ms gives 119.
            tvCode.setText(getString(R.string.re_send_valify_code_delay,millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again so that a new code can be
            // requested.
            tvCode.setText(getString(R.string.re_send_valify_code));
            tvCode.setEnabled(true);
        }
    }


    private DelaySender mDelaySender;
    /**
     * Disables the button and cancels any running timer first, so two countdowns never write to
     * tvCode at once. 2*60*1000 = 120000 ms counts down two minutes in 1000 ms steps.
     */
    private void startCountTime(){
        tvCode.setEnabled(false);
        if(mDelaySender!=null) {
            mDelaySender.cancel();
            mDelaySender=null;
        }
        mDelaySender = new DelaySender(2*60*1000,1000);
        mDelaySender.start();
    }

    private void stopCountTime(){
        if(mDelaySender!=null) {
            mDelaySender.cancel();
            mDelaySender=null;
        }
    }

    /**
     * Opens the web view on the agreement page. The URL is the host returned by
     * JDHttpClient.getHost() plus a fixed path.
     */
    @OnClick(R.id.tv_xieyi)
    public void toInfo(){
        Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
        intent.putExtra("name", "用户协议");
        intent.putExtra("urlstr", JDHttpClient.getHost() + "/static/html/userInfo.html");
        startActivity(intent);
    }
}
