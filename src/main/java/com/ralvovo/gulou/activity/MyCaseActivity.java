package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的病历: the bound patient's case (chief complaint, history, children, menstruation), kept by the
 * hospital information system under the user's visit card (getCase.do).
 * It has a wife's and a husband's part; the two panels switch the rows between them, the wife's first.
 */
public class MyCaseActivity extends BaseActivity implements View.OnClickListener {
    /** The case's keys, in the order of the rows in showPart. */
    private static final String[] KEYS = {"name", "zhusu", "medicalHistory", "interMarriage", "existChildren", "adoptedChildren", "endTime", "menarche", "menstrualCycle"};

    @BindView(R.id.item_name)
    PreferenceRightDetailView itemName;
    @BindView(R.id.item_zhusu)
    PreferenceRightDetailView itemZhusu;
    @BindView(R.id.item_medical_history)
    PreferenceRightDetailView itemMedicalHistory;
    @BindView(R.id.item_intermarriage)
    PreferenceRightDetailView itemInterMarriage;
    @BindView(R.id.item_exist_children)
    PreferenceRightDetailView itemExistChildren;
    @BindView(R.id.item_adopted_children)
    PreferenceRightDetailView itemAdoptedChildren;
    @BindView(R.id.item_end_time)
    PreferenceRightDetailView itemEndTime;
    @BindView(R.id.item_menarche)
    PreferenceRightDetailView itemMenarche;
    @BindView(R.id.item_menstrual_cycle)
    PreferenceRightDetailView itemMenstrualCycle;
    @BindView(R.id.panel_husband_area)
    View panel_husband_area;
    @BindView(R.id.panel_wife_area)
    View panel_wife_area;

    private JSONObject caseRecord = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_case);
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "我的病历", true, false);
        panel_wife_area.setOnClickListener(this);
        panel_husband_area.setOnClickListener(this);
        showPart(panel_wife_area);
        initDataSource();
    }

    @Override
    protected void initDataSource() {
        Map<String, Object> params = new HashMap<>();
        params.put("card_no", application.userManager.getUserBean().getVisitCard());
        showLoadingView();
        JDHttpClient.getInstance().reqHisRest(this, "HospitalWebService/HISAPI/getCase.do", params,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        dismissLoadingView();
                        if (result.isSuccess()) {
                            caseRecord = JSONObject.parseObject(result.getData());
                            showPart(panel_husband_area.isSelected() ? panel_husband_area : panel_wife_area);
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        showPart(v);
    }

    /** Marks panel as the chosen one and fills the rows from its part ("" for what is missing). */
    private void showPart(View panel) {
        panel_wife_area.setSelected(panel == panel_wife_area);
        panel_husband_area.setSelected(panel == panel_husband_area);
        JSONObject part = caseRecord.getJSONObject(panel == panel_wife_area ? "wife" : "husband");
        PreferenceRightDetailView[] rows = {itemName, itemZhusu, itemMedicalHistory, itemInterMarriage, itemExistChildren, itemAdoptedChildren, itemEndTime, itemMenarche, itemMenstrualCycle};
        for (int i = 0; i < rows.length; i++) {
            String value = part == null ? null : part.getString(KEYS[i]);
            rows[i].setContent(value == null ? "" : value);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的病历");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的病历");
        MobclickAgent.onPause(this);
    }
}
