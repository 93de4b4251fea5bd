/*
 * Shows whether the signed-in user is bound to a hospital, and sends both the row and the button
 * to the matching next screen. isBound() reads the user from the application's user manager on
 * every call, so its answer follows changes made on the screens it opens. onResume calls
 * initViews, which relabels the title, row and button and, when the user is bound, asks the server
 * for the hospital name to fill the row. onResume and onPause also start and end the analytics
 * page record under the same page name.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的医院: the hospital the user is bound to. Bound, the row and the button open the health card;
 * not bound, they open the hospital binding.
 */
public class MyHospitalActivity extends BaseActivity {

    @BindView(R.id.item_my_hospital)
    PreferenceRightDetailView item_my_hospital;
    @BindView(R.id.tv_my_hospital_title)
    TextView tvMyHospital;
    @BindView(R.id.btn_bind)
    Button btnBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hospital);
        // Binding must come after setContentView so the annotated fields are found in this layout.
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "我的医院", true, false);
        // One listener serves both views. It picks the target screen on each click rather than
        // when it is created, so a binding change made elsewhere takes effect without rebuilding
        // it.
        OnContinuousClickListener open = new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(MyHospitalActivity.this, isBound() ? HealthCardActivity.class : BindHospitalActivity.class));
            }
        };
        item_my_hospital.setOnClickListener(open);
        btnBind.setOnClickListener(open);
    }

    /** A null or 0 hospital id means not bound. */
    private boolean isBound() {
        UserBean user = application.userManager.getUserBean();
        // The null checks run before the comparison with 0, because comparing a null boxed id with
        // 0 would throw on unboxing.
        return user != null && user.getHospitalId() != null && user.getHospitalId() != 0;
    }

    /** Refreshed on every return, since binding or unbinding happens on the screens it opens. */
    private void initViews() {
        UserBean user = application.userManager.getUserBean();
        if (isBound()) {
            tvMyHospital.setText("当前绑定医院");
            // The bound hospital as the server has it: binding here stores its id alone.
            JDHttpClient.getInstance().requesthospitalBind(this, user.getId(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
            }) {
                @Override
                public void onRequestCallback(BaseBean<String> result) {
                    super.onRequestCallback(result);
                    // On failure the row keeps whatever text it already had. On success the data
                    // string is parsed as JSON and its hospitalName field becomes the row's
                    // content.
                    if (result.isSuccess()) {
                        item_my_hospital.setContent(JSONObject.parseObject(result.getData()).getString("hospitalName"));
                    }
                }
            });
            btnBind.setText("查看就诊卡");
        } else {
            tvMyHospital.setText("尚未绑定医院");
            item_my_hospital.setContent("未绑定");
            btnBind.setText("绑定医院");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen so the labels match the current binding;
        // onCreate does not draw them itself.
        initViews();
        MobclickAgent.onPageStart("我的医院");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的医院");
        MobclickAgent.onPause(this);
    }
}
