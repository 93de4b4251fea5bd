/*
 * Resets a forgotten password using the phone number and an SMS verification code. A tap on the
 * request-code label sends the trimmed phone number to ask for a code. On success it disables the
 * label and runs a 120-second countdown that shows the seconds left and enables the label again at
 * the end. A tap on the reset button checks the three inputs, posts phone, new password and code,
 * and opens the login screen on success. ButterKnife.bind in onCreate fills the view fields, so
 * they can only be used after that call, and onDestroy cancels the countdown.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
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

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.utils.JDUtils;
import com.umeng.analytics.MobclickAgent;

public class ForgetPswActivity extends BaseActivity{

    @BindView(R.id.et_search_phone)
    EditText et_search_phone ; // 手机号
    @BindView(R.id.et_verify_code)
    TextView et_verify_code ; // 验证码
    @BindView(R.id.tv_request_code)
    TextView tv_request_code ; // 获取验证码
    @BindView(R.id.et_forget_pwd)
    EditText et_forget_pwd ; // 密码
    @BindView(R.id.cb_show_hide_psw)
    CheckBox checkBox ; // 显示密码

    /**
     * Holds the running countdown, or null when none runs. startCountTime and stopCountTime both
     * cancel it before dropping it, so at most one timer ticks at a time.
     */
    private DelaySender mDelaySender;
    private boolean isSendVarifySuccess = false;

    /**
     * Counts failed code requests for the life of the activity. Nothing in this class resets it.
     */
    private int failCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        ButterKnife.bind(this);
        showCustomView(
                "TOPTITLE",
                "忘记密码",
                true,
                false);
    }

    /**
     * Flips the check box by hand and switches the password field between masked and plain display
     * to match the new state.
     */
    @OnClick(R.id.rl_showPsw)
    public void clickShowPsw(){
        if (checkBox.isChecked()){
            checkBox.setChecked(false);
            et_forget_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 将 密码隐藏
        }else {
            checkBox.setChecked(true);
            et_forget_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//将密码显示出来

        }
    }

    /**
     * 更新密码
     */
    @OnClick(R.id.tv_reset_btn)
    public void updatePsw(){

        // Fields are checked in the order phone, password, code, and only the first empty one is
        // reported. The phone is checked and sent trimmed, but the password and code as typed.
        if (TextUtils.isEmpty(et_search_phone.getText().toString().trim())){
            ToastUtils.show(this,"请输入手机号");
        }else if (TextUtils.isEmpty(et_forget_pwd.getText().toString())){
            ToastUtils.show(this,"请输入密码");
        }else if (TextUtils.isEmpty(et_verify_code.getText().toString())){
            ToastUtils.show(this,"请输入验证码");
        }else {
            // The callback dismisses the loading view on both success and failure.
            showLoadingView();
            JDHttpClient.getInstance().requestPswReset(this ,
                    et_search_phone.getText().toString().trim() ,
                    et_forget_pwd.getText().toString() ,
                    et_verify_code.getText().toString() ,
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if (result.isSuccess()){
                                JDUtils.hideIME(ForgetPswActivity.this);

                                ToastUtils.show(ForgetPswActivity.this ,
                                        result.getMessage());
                                // 重新设置 登陆界面
                                Intent i = new Intent(ForgetPswActivity.this , LoginActivity.class);
                                // The login screen is started on top of this one; this activity is
                                // not finished here.
                                startActivity(i);

                            }else {
                                ToastUtils.show(ForgetPswActivity.this ,
                                        result.getMessage());
                            }
                            dismissLoadingView();
                        }
                    });
        }

    }


    @OnClick(R.id.tv_request_code)
    public void clickVerifyCode(){
        // Only the phone number is needed to ask for a code.
        if (TextUtils.isEmpty(et_search_phone.getText().toString().trim())){
            ToastUtils.show(this,"请输入手机号");
        }else {
            showLoadingView();
            JDHttpClient.getInstance().requestVerifyCode(this,
                    et_search_phone.getText().toString().trim(),
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if (result.isSuccess()){
                                JDUtils.hideIME(ForgetPswActivity.this);
                                tv_request_code.setText(R.string.waiting_for_send_varify);
                                isSendVarifySuccess = true;
                                showToast(getString(R.string.get_valify_code_success));

                                // Reached only on success; a failed request starts no countdown.
                                startCountTime();

                            }else { //获取失败时
                                failCount++;
                                // After the first and second failures the label stays tappable.
                                // From the third failure on it is disabled, and only a finishing
                                // countdown in onFinish enables it again.
                                if (failCount>=3){
                                    tv_request_code.setEnabled(false);
                                }else {
                                    tv_request_code.setEnabled(true);
                                }

                                isSendVarifySuccess = false;
                                ToastUtils.show(ForgetPswActivity.this ,
                                        result.getMessage());
                            }
                            dismissLoadingView();
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from calling back into the label after the activity is
        // gone.
        stopCountTime(); // 销毁 计时器
    }

    private void startCountTime() {
        // The label is disabled first so it cannot be tapped again while the countdown runs.
        tv_request_code.setEnabled(false);

        if (null != mDelaySender) {
            mDelaySender.cancel();
            mDelaySender = null;
        }

        // 120000 ms in steps of 1000 ms: the label counts down from about 120 seconds, one step
        // per second, until onFinish.
        mDelaySender = new DelaySender(120000, 1000);
        mDelaySender.start();
    }


    private void stopCountTime() {
        if (null != mDelaySender) {
            mDelaySender.cancel();
            mDelaySender = null;
        }
    }

    /**
     * Drives the resend label. Each tick writes the whole seconds left into the delay string, and
     * onFinish puts back the resend text and enables the label.
     */
    private class DelaySender extends CountDownTimer {

        public DelaySender(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59800 ms left shows as 59.
            tv_request_code.setText(getString(R.string.re_send_valify_code_delay
                    , millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            tv_request_code.setText(getString(R.string.re_send_valify_code));
            tv_request_code.setEnabled(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("忘记密码");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("忘记密码");
        MobclickAgent.onPause(this);
    }

}
