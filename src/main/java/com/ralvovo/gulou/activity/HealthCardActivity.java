/*
 * Shows the user's bound hospital visit card and lets the user unbind it. onCreate reads the
 * current user from the application's user manager and asks for the binding of that user's id. A
 * successful reply is parsed as JSON, and its hospital, card number, name and ID number fill the
 * labels. Unbinding posts the hospital id, ID number and card number, clears the user's hospital
 * id, saves the user and returns to the main screen. Analytics page events bracket each resume and
 * pause.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class HealthCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView hos, med, name, id, unbind;
    /**
     * Filled from the binding reply. unBindHospital sends hos_id, id_card and med_num back, so
     * they must be set before the unbind label is tapped.
     */
    private String hos_name, hos_id, med_num, user_name, id_card;
    private UserBean userBean;

    public static boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_card);

        hos = (TextView) findViewById(R.id.tv_card_hos);
        med = (TextView) findViewById(R.id.tv_card_med);
        name = (TextView) findViewById(R.id.tv_card_name);
        id = (TextView) findViewById(R.id.tv_card_idcard);
        unbind = (TextView) findViewById(R.id.tv_card_unbind);
        MyApplication application = (MyApplication) getApplicationContext();
        // The user is read once here; both the binding request and the unbind step use this same
        // object.
        userBean = application.userManager.getUserBean();

        showCustomView("TOPTITLE", "就诊卡", true, false);
        //获取绑定信息
        getHospitalBind();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("就诊卡页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("就诊卡页");
        MobclickAgent.onPause(this);
    }

    private void getHospitalBind() {
        JDHttpClient.getInstance().requesthospitalBind(this
                , userBean.getId(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            // The reply data is a JSON string, parsed here into an object whose
                            // keys are read by name. A missing key leaves its field null.
                            JSONObject obj = JSONObject.parseObject(result.getData());

                            hos_name = obj.getString("hospitalName");
                            hos_id = obj.getString("hospitalId");
                            med_num = obj.getString("visitCard");
                            user_name = obj.getString("realName");
                            id_card = obj.getString("idNo");
                            // Only a bound card fills the labels and arms the unbind button.
                            initView();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }

    private void initView() {
        hos.setText(hos_name);
        med.setText(med_num);
        name.setText(user_name);
        id.setText(id_card);
        unbind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_card_unbind:
                unBindHospital();
                break;
        }
    }

    public void unBindHospital() {
        // hos_id is a string from the reply and is parsed to a long here, so it must hold a
        // decimal number.
        JDHttpClient.getInstance().unBindHospital(this, Long.parseLong(hos_id),
                id_card, med_num, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            // Clearing the hospital id and passing the user to resetUser records
                            // that no hospital is bound before the main screen opens.
                            userBean.setHospitalId(null);
                            application.userManager.resetUser(userBean);
                            showToast("解绑成功");
                            startActivity(new Intent(HealthCardActivity.this, MainActivity.class));
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }
}
