/*
 * Shows a two-part record fetched from the hospital information system by the user's visit card,
 * and switches one set of rows between the wife's and the husband's part. Subclasses pass the
 * layout, title, request path and keys through the constructor, and supply the matching rows
 * through rows(). onCreate binds the views, selects the wife's panel and starts the request. When
 * the request returns, the parsed JSON replaces record and the selected panel is drawn again. Page
 * views are reported to analytics under the title.
 */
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
 * A record the hospital information system keeps under the user's visit card (my archive, my case).
 * It has a wife's and a husband's part; the two panels switch the rows between them, the wife's first.
 */
abstract class CoupleRecordActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.panel_husband_area)
    View panel_husband_area;
    @BindView(R.id.panel_wife_area)
    View panel_wife_area;

    private final int layout;
    private final String title;
    private final String path;
    /** The record's keys, in the order of rows(). */
    private final String[] keys;
    /**
     * record starts empty so showPart can run before the response arrives, and it then fills every
     * row with an empty string.
     */
    private JSONObject record = new JSONObject();

    CoupleRecordActivity(int layout, String title, String path, String... keys) {
        this.layout = layout;
        this.title = title;
        this.path = path;
        this.keys = keys;
    }

    /** The rows showing the record's keys, in their order. */
    abstract PreferenceRightDetailView[] rows();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", title, true, false);
        panel_wife_area.setOnClickListener(this);
        panel_husband_area.setOnClickListener(this);
        // Selecting the wife's panel here sets the first choice, and the response handler keeps
        // whichever panel is selected later.
        showPart(panel_wife_area);
        initDataSource();
    }

    @Override
    protected void initDataSource() {
        Map<String, Object> params = new HashMap<>();
        // A logged-in user is required, because the visit card is read from the current user bean.
        params.put("card_no", application.userManager.getUserBean().getVisitCard());
        showLoadingView();
        JDHttpClient.getInstance().reqHisRest(this, path, params,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        dismissLoadingView();
                        if (result.isSuccess()) {
                            JSONObject parsed = JSONObject.parseObject(result.getData());
                            // A null parse result is replaced with an empty object, so showPart
                            // still runs and shows empty rows.
                            record = parsed == null ? new JSONObject() : parsed;
                            // If the user switched to the husband's part while the request was
                            // loading, that part stays shown.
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
        JSONObject part = record.getJSONObject(panel == panel_wife_area ? "wife" : "husband");
        PreferenceRightDetailView[] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            // keys and rows() are matched by index, so rows() must not be longer than keys; a
            // missing part or key gives an empty row.
            String value = part == null ? null : part.getString(keys[i]);
            rows[i].setContent(value == null ? "" : value);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }
}
