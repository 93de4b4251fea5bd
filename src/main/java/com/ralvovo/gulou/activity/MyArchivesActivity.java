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
 * 我的档案: the bound patient's archive, kept by the hospital information system under the user's
 * visit card (getArchive.do). It has a wife's and a husband's part; the two panels switch the rows
 * between them, the wife's first.
 */
public class MyArchivesActivity extends BaseActivity implements View.OnClickListener {
    /** The archive's keys, in the order of the rows in showPart. */
    private static final String[] KEYS = {"name", "idCard", "birthPlace", "international", "nation", "marriage",
            "profession", "education", "zipCode", "address", "phone", "tel"};

    @BindView(R.id.item_name)
    PreferenceRightDetailView itemName;
    @BindView(R.id.item_id_card)
    PreferenceRightDetailView itemIdCard;
    @BindView(R.id.item_birthPlace)
    PreferenceRightDetailView itemBirthPlace;
    @BindView(R.id.item_international)
    PreferenceRightDetailView itemInternational;
    @BindView(R.id.item_nation)
    PreferenceRightDetailView itemNation;
    @BindView(R.id.item_marriage)
    PreferenceRightDetailView itemMarriage;
    @BindView(R.id.item_profession)
    PreferenceRightDetailView itemProfession;
    @BindView(R.id.item_education)
    PreferenceRightDetailView itemEducation;
    @BindView(R.id.item_postCode)
    PreferenceRightDetailView itemZipCode;
    @BindView(R.id.item_address)
    PreferenceRightDetailView itemAddress;
    @BindView(R.id.item_phone)
    PreferenceRightDetailView itemPhone;
    @BindView(R.id.item_tel)
    PreferenceRightDetailView itemTel;
    @BindView(R.id.panel_husband_area)
    View panel_husband_area;
    @BindView(R.id.panel_wife_area)
    View panel_wife_area;

    private JSONObject archive = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_archives);
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "我的档案", true, false);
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
        JDHttpClient.getInstance().reqHisRest(this, "HospitalWebService/HISAPI/getArchive.do", params,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        dismissLoadingView();
                        if (result.isSuccess()) {
                            archive = JSONObject.parseObject(result.getData());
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
        JSONObject part = archive.getJSONObject(panel == panel_wife_area ? "wife" : "husband");
        PreferenceRightDetailView[] rows = {itemName, itemIdCard, itemBirthPlace, itemInternational, itemNation, itemMarriage,
                itemProfession, itemEducation, itemZipCode, itemAddress, itemPhone, itemTel};
        for (int i = 0; i < rows.length; i++) {
            String value = part == null ? null : part.getString(KEYS[i]);
            rows[i].setContent(value == null ? "" : value);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的档案");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的档案");
        MobclickAgent.onPause(this);
    }
}
