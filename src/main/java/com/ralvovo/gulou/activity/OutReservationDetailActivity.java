/*
 * Renders one outpatient registration taken from the intent and lets the user cancel it or open
 * the registration history. onCreate reads the bean and the new-registration flag, then showBean
 * maps the bean's fields onto the views. cancelReservation replaces the bean with the server's
 * answer and calls showBean again, so the bean field is the one source the screen is drawn from.
 * Both network calls show the loading view first and dismiss it in the callback before looking at
 * the result.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.OutReservationHistoryBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * One outpatient registration (KEY_OUT_RESERVATION_BEAN): its state, doctor, category, date, place
 * and price, and right after payment (KEY_IS_NEW_OUT_RESERVATION) the card's balance. A paid
 * registration not yet visited can be cancelled (cancelHISReg.do, the price goes back to the
 * card); "history" opens the registration list page that the server's settings name.
 */
public class OutReservationDetailActivity extends BaseActivity {
    public static final String KEY_IS_NEW_OUT_RESERVATION = "KEY_IS_NEW_OUT_RESERVATION";
    public static final String KEY_OUT_RESERVATION_BEAN = "KEY_OUT_RESERVATION_BEAN";
    /** visit_flag values: -1 not paid, 0 paid and waiting, 1 visited, 2 cancelled. */
    private static final String[] STATES = {"未支付", "待就诊", "已就诊", "已取消"};

    @BindView(R.id.tv_reservation_status)
    TextView tvReservationStatus;
    @BindView(R.id.panel_doctor)
    View panelDoctorArea;
    @BindView(R.id.tv_reservation_doctor)
    TextView tvDoctorName;
    @BindView(R.id.tv_reservation_state)
    TextView tvState;
    @BindView(R.id.tv_reservation_type)
    TextView tvType;
    @BindView(R.id.tv_reservation_date)
    TextView tvDate;
    @BindView(R.id.tv_reservation_place)
    TextView tvPlace;
    @BindView(R.id.tv_reservation_transportation)
    TextView tvTransportation;
    @BindView(R.id.tv_reservation_money)
    TextView tvMoney;
    @BindView(R.id.tv_reservation_balance)
    TextView tvBalance;
    @BindView(R.id.panel_balance)
    View panelBalance;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    private OutReservationHistoryBean bean;
    private boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_reservation_detail);
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "挂号详情", true, false);
        // A missing extra yields null, and the screen then closes below rather than drawing empty
        // fields.
        bean = (OutReservationHistoryBean) getIntent().getSerializableExtra(KEY_OUT_RESERVATION_BEAN);
        isNew = getIntent().getBooleanExtra(KEY_IS_NEW_OUT_RESERVATION, false);
        if (bean == null) {
            finish();
            // The return stops onCreate here; finish alone would still let showBean run against
            // the null bean.
            return;
        }
        showBean();
    }

    private void showBean() {
        int flag = bean.getVisit_flag();
        // The success headline appears only for a fresh booking still in state 0. In every other
        // case, including after a cancel, the server's remark text is shown.
        tvReservationStatus.setText(isNew && flag == 0 ? "挂号成功" : bean.getRemark());
        // Any non-zero clinic_flag counts as an expert registration, which shows the doctor panel
        // and the 专家号 label.
        boolean expert = bean.getClinic_flag() != 0;
        panelDoctorArea.setVisibility(expert ? View.VISIBLE : View.GONE);
        tvDoctorName.setText(bean.getDoctor_name());
        // STATES is indexed by flag + 1, so flag -1 maps to index 0 (未支付) and flag 2 maps to index
        // 3 (已取消). A flag outside -1..2 leaves the state text blank instead of indexing out of
        // range.
        tvState.setText("状态：" + (flag >= -1 && flag <= 2 ? STATES[flag + 1] : ""));
        tvType.setText("号别：" + (expert ? "专家号" : "普通号"));
        // A null sequence number drops the trailing part. For example, the text reads date, then
        // time name, then "12号" only when the number is present.
        tvDate.setText("就诊时间：" + bean.getRequest_date() + "   " + bean.getTime_name()
                + (bean.getGh_sequence() == null ? "" : "   " + bean.getGh_sequence() + "号"));
        tvPlace.setText("就诊地点：" + bean.getUnit_type());
        tvTransportation.setText("请于就诊时间前到门诊" + bean.getUnit_type() + "候诊");
        // A null price shows 未知 instead of passing null to the money formatter.
        tvMoney.setText("挂号费：￥" + (bean.getCharge_price() == null ? "未知" : JDUtils.getMoneyFormat(bean.getCharge_price())));
        // The balance panel shows right after payment or once the registration is cancelled, and
        // only when the server sent a balance. After a cancel, the returned bean decides both
        // conditions again.
        boolean hasBalance = (isNew || flag == 2) && bean.getBalance() != null;
        panelBalance.setVisibility(hasBalance ? View.VISIBLE : View.GONE);
        if (hasBalance) tvBalance.setText("￥" + JDUtils.getMoneyFormat(bean.getBalance()));
        // Only state 0, paid and waiting, offers cancellation. The redraw after a successful
        // cancel hides the button if the returned state is no longer 0.
        btnCancel.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
    }

    /** Asks first; then cancels in the HIS, which refunds the card, and shows the cancelled state. */
    @OnClick(R.id.btn_cancel)
    void cancelReservation() {
        final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
        dialog.showAlertContent(getSupportFragmentManager(), "确定要取消这次挂号么？", new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                dialog.dismiss();
                UserBean user = application.userManager.getUserBean();
                Map<String, Object> map = new HashMap<>();
                map.put("order_id", bean.getOrder_id());
                // A signed-out user sends a null card number, and the request still goes out.
                map.put("card_no", user == null ? null : user.getVisitCard());
                setLoadingViewState(1);
                JDHttpClient.getInstance().reqHisRest(OutReservationDetailActivity.this, "HospitalWebService/HISAPI/cancelHISReg.do", map,
                        new JDHttpResponseHandler<OutReservationHistoryBean>(new TypeReference<BaseBean<OutReservationHistoryBean>>() {
                        }) {
                            @Override
                            public void onRequestCallback(BaseBean<OutReservationHistoryBean> result) {
                                super.onRequestCallback(result);
                                dismissLoadingView();
                                if (result.isSuccess() && result.getData() != null) {
                                    // The server's copy replaces the intent's bean, so the redraw
                                    // shows the state and balance from the reply.
                                    bean = result.getData();
                                    showToast("已取消挂号，挂号费已退回就诊卡");
                                    showBean();
                                } else {
                                    // On failure or empty data the bean stays as it was, and only
                                    // the server's message is shown.
                                    showToast(result.getMessage());
                                }
                            }
                        });
            }
        });
    }

    /** The user's registrations: the H5 page of the server setting ME_SUBSCRIBE_LIST_2017. */
    @OnClick(R.id.btn_history)
    void showHistory() {
        setLoadingViewState(1);
        JDHttpClient.getInstance().requestBBSURL(this, "ME_SUBSCRIBE_LIST_2017", new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                if (result.isSuccess() && result.getData() != null) {
                    // The setting's data is a JSON string whose value field is the page address
                    // and whose comment field is the title. These become WebViewActivity's urlstr
                    // and name extras.
                    JSONObject obj = JSONObject.parseObject(result.getData());
                    Intent intent = new Intent(OutReservationDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("urlstr", obj.getString("value"));
                    intent.putExtra("name", obj.getString("comment"));
                    startActivity(intent);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
