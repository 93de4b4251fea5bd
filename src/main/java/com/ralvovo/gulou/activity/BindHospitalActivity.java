/*
 * Lets the current user bind a hospital by entering an ID number, a visit card and a real name,
 * then sending them with the chosen hospital id. onCreate reads the stored coordinates, fills the
 * form through initViews and requests the hospital list with those coordinates. The response
 * callback stores the list and the default hospital, then calls initViews again so the server's
 * default label replaces the built-in one. Each detail row opens another activity for a result,
 * and onActivityResult copies the returned text or hospital map into the row and into hosId and
 * hosName. bindHospital validates the form and posts it; on success it saves the values into the
 * user and moves to MainActivity, while the unbind button offers to skip straight there.
 */
package com.ralvovo.gulou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindHospitalActivity extends BaseActivity implements View.OnClickListener {


    protected static final String clazName = BindHospitalActivity.class.getSimpleName();

    private LocationManager locationManager;
    private String provider;
    /**
     * Both coordinates are read from storage in onCreate and are only used as arguments to the
     * hospital-list request.
     */
    private Double lat;
    private Double lng;

    @BindView(R.id.user_hos)
    PreferenceRightDetailView mhosList;
    @BindView(R.id.id_card)
    PreferenceRightDetailView
            mIdCard;
    @BindView(R.id.medcard_tv)
    PreferenceRightDetailView
            mMedCard;

    @BindView(R.id.realname_tv)
    PreferenceRightDetailView
            mRealName;

    private TextView mBindBtn;

    private TextView munBindBtn;

    private UserBean userBean;

    /**
     * Kept as a string and parsed with Long.valueOf both when sending and when saving to the user
     * bean. It is set from the default hospital in initViews or from the chooser result.
     */
    private String hosId;

    /**
     * Non-null only after the user picks a hospital in the chooser, which stops initViews from
     * overwriting that choice with the default.
     */
    private String hosName;

    /**
     * Raw JSON array from the server, handed to the chooser as a Serializable extra; it stays null
     * until a list request succeeds.
     */
    List<Object> hospitalList = null;


    private String hosListStr;

    /**
     * Server default hospital with "id" and "name" entries. While it is null, initViews falls back
     * to the built-in default.
     */
    Map<String, String> defaulthos = null;

    private TextView mVersion;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_bind);
        ButterKnife.bind(this);

        // Storage defaults to "0", so a device with no saved location sends 0.0 for both
        // coordinates.
        lng = Double.valueOf(JDStorage.getInstance().getStringValue("lng", "0"));
        lat = Double.valueOf(JDStorage.getInstance().getStringValue("lat", "0"));
        showCustomView("TOPTITLE", "绑定医院", true, false);
        initViews();
        // The hospital list (and the server's default hospital) for the chooser row.
        initDataSource();
    }

    private void initViews() {
        // Also called again from the hospital-list callback. Each call re-reads the user bean and
        // re-registers the click listeners; until the user picks a hospital, the label and hosId
        // show the server's default hospital (示例医院, id 19, before the list arrives).
        userBean = application.userManager.getUserBean();

        mIdCard.setContent(userBean.getIdNo());

        mMedCard.setContent(userBean.getVisitCard());

        mRealName.setContent(userBean.getRealName());

        mBindBtn = (TextView) findViewById(R.id.tv_bind_btn);

        munBindBtn = (TextView) findViewById(R.id.tv_unbind_btn);

        mVersion = (TextView) findViewById(R.id.cur_version);

        mVersion.setText("当前版本： " + MyApplication.getVersionName());

        // From here on hosId is non-null, unless a hospital without an "id" entry replaces it. In
        // that case the null check in bindHospital applies.
        if (hosName == null) {
            hosId = defaulthos != null ? defaulthos.get("id") : "19";
            mhosList.setContent(defaulthos != null ? defaulthos.get("name") : "示例医院");
        }

        mhosList.setOnClickListener(this);
        mIdCard.setOnClickListener(this);
        mMedCard.setOnClickListener(this);
        mRealName.setOnClickListener(this);


        mBindBtn.setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                bindHospital();
            }
        });

        munBindBtn.setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                String tip = "如不绑定将无法使用预约挂号,检验报告,就诊流程等核心功能";
                popDialog("确定", "取消", tip, true);
            }
        });
    }

    @Override
    public void initDataSource() {

        // The response data is a JSON string that is parsed by hand here rather than by a typed
        // bean.
        JDHttpClient.getInstance().requestHospitals(this, lng, lat, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    JSONObject obj = JSONObject.parseObject(result.getData());
                    hospitalList = obj.getJSONArray("hospitalList");
                    defaulthos = (Map) obj.getJSONObject("defaulthos");
                } else {
                    Log.i(TAG, "onRequestCallback: no network");
                }

                // Runs on failure too, so the screen still gets wired with the built-in default
                // hospital when the list cannot be loaded.
                initViews();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The request codes are 1001 for the hospital, 1002 for the ID number, 1003 for the visit
        // card and 1004 for the real name. onActivityResult switches on the same numbers, so both
        // places must change together.
        switch (v.getId()) {
            case R.id.user_hos:
                Intent intent = new Intent(BindHospitalActivity.this, HospitalSelectActivity.class);
                // The extra is null if the list request has not succeeded yet.
                intent.putExtra("hospitalList", (Serializable) hospitalList);
                startActivityForResult(intent, 1001);
                break;

            case R.id.id_card:
                Intent idCardIntent = new Intent(BindHospitalActivity.this, InforInputActivity.class);
                startActivityForResult(idCardIntent, 1002);
                break;

            case R.id.medcard_tv:
                Intent medCardIntent = new Intent(BindHospitalActivity.this, InforInputActivity.class);
                startActivityForResult(medCardIntent, 1003);
                break;

            case R.id.realname_tv:
                Intent realNameIntent = new Intent(BindHospitalActivity.this, InforInputActivity.class);
                startActivityForResult(realNameIntent, 1004);
                break;
            default:
                break;
        }
    }

    private void bindHospital() {
        // Checks run in order: empty ID number, ID format, empty visit card, then a missing
        // hospital. The first failure shows a toast and returns before the loading view or any
        // request starts.
        if (TextUtils.isEmpty(mIdCard.getContent().toString().trim())) {
            showToast("请输入身份证号");
            return;
        } else {
            if (!JDUtils.isIdentityCode(mIdCard.getContent().toString())) {

                showToast("身份证号格式出错");
                return;
            }
        }
        if (TextUtils.isEmpty(mMedCard.getContent().toString().trim())) {
            showToast("请输入就诊卡号");
            return;
        }
        if (hosId == null) {
            showToast("请选择生殖中心");
            return;
        }
        //绑定中心
        showLoadingView();
        // The request sends the chosen hospital, which is also stored in the user after success.
        JDHttpClient.getInstance().reqBindHospital(this, Long.valueOf(hosId), mMedCard.getContent().toString().trim(),
                mIdCard.getContent().toString().trim(), mRealName.getContent().toString().trim(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {

                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        // Dismissed before branching, so both outcomes clear the loading view.
                        dismissLoadingView();
                        if (result.isSuccess()) {
                            // The values saved here are re-read from the rows at callback time,
                            // and resetUser stores the whole bean before navigation.
                            userBean.setRealName(mRealName.getContent().toString().trim());
                            userBean.setVisitCard(mMedCard.getContent().toString().trim());
                            userBean.setIdNo(mIdCard.getContent().toString().trim());
                            userBean.setHospitalId(Long.valueOf(hosId));
                            application.userManager.resetUser(userBean);

                            // The server message is only shown when the user has no token; in
                            // either case the flow goes on to MainActivity.
                            if (TextUtils.isEmpty(userBean.getToken())) {
                                showToast(result.getMessage());
                            }

                            startActivity(new Intent(BindHospitalActivity.this, MainActivity.class));
                            finish();

                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A cancelled result only logs and leaves every row unchanged.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1001:
                    // Setting hosName here means a later hospital-list response, which calls
                    // initViews again, keeps this pick instead of the default.
                    Map<String, String> hos = (Map<String, String>) data.getSerializableExtra("hospital");
                    hosName = hos.get("name");
                    mhosList.setContent(hosName);
                    hosId = hos.get("id");
                    break;
                case 1002:
                    mIdCard.setContent(data.getStringExtra("content"));
                    break;
                case 1003:
                    mMedCard.setContent(data.getStringExtra("content"));
                    break;
                case 1004:
                    mRealName.setContent(data.getStringExtra("content"));
                    break;
            }

        } else {
            Log.d("error", "error");
        }
    }

    /**
     * tv1 and tv2 are the confirm and cancel labels, and title is the message body. Confirm opens
     * MainActivity and closes this screen, while cancel only closes the dialog.
     */
    private void popDialog(String tv1, String tv2, String title, boolean confirmBigButton) {
        final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
        dialog.showAlertContent(getSupportFragmentManager(), tv1, tv2, title, confirmBigButton, new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(BindHospitalActivity.this, MainActivity.class));
                finish();
            }
        }, new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Page start and page end use the same label so Umeng can pair them into one visit.
        // onPause must keep the same name.
        MobclickAgent.onPageStart("绑定医院");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("绑定医院");
        MobclickAgent.onPause(this);
    }
}
