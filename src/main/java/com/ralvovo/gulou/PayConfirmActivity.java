/*
 * Shows a pending outpatient registration passed in through the intent and lets the user pay for
 * it. onCreate reads the serialized reservation bean and fills the status, category, doctor, time
 * and amount views. payMoney posts the bean's fields, together with the logged-in user's card,
 * name, ID number and phone, to the HIS payment endpoint. On success the returned bean replaces
 * the held one, and jumpDetail opens the detail screen and closes this one. The back key and the
 * toolbar home button both ask for confirmation first, and the bean's visit flag decides whether
 * leaving ends in failure or in the detail screen.
 */
package com.ralvovo.gulou;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.activity.BaseActivity;
import com.ralvovo.gulou.activity.OutReservationDetailActivity;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.OutReservationHistoryBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class PayConfirmActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller must put a serializable OutReservationHistoryBean;
     * jumpDetail passes the bean on to the detail screen under the same literal key.
     */
    public final static String KEY_OUT_RESERVATION_BEAN= "KEY_OUT_RESERVATION_BEAN";
    @BindView(R.id.tv_pay_money)
    TextView tvMoney;
    @BindView(R.id.item_reservation_doctor)
    PreferenceRightDetailView itemDoctor;
    @BindView(R.id.item_reservation_category)
    PreferenceRightDetailView itemCategory;
    @BindView(R.id.item_reservation_time)
    PreferenceRightDetailView itemTime;

    /**
     * The reservation being paid. It is set in onCreate and replaced by the server's copy after a
     * successful payment, and payMoney, both back handlers and jumpDetail read it.
     */
    private OutReservationHistoryBean outReservationHistoryBean;

    @BindView(R.id.tv_reservation_status)
    TextView tvReservationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        ButterKnife.bind(this);
        // Without the extra the screen finishes before any view is filled, so the rest of the
        // class can treat the bean as non-null.
        outReservationHistoryBean= (OutReservationHistoryBean) getIntent().getSerializableExtra(KEY_OUT_RESERVATION_BEAN);
        if(outReservationHistoryBean == null){
            finish();
        }else {
            // An empty remark hides the status line instead of showing a blank one.
            if (!TextUtils.isEmpty(outReservationHistoryBean.getRemark())) {
                tvReservationStatus.setText(outReservationHistoryBean.getRemark());
            }else{
                tvReservationStatus.setVisibility(View.GONE);
            }
            // A clinic flag of 0 hides the doctor row and shows the ordinary-number label; any
            // other value shows the expert label and the doctor's name.
            if (outReservationHistoryBean.getClinic_flag() == 0) {
                itemDoctor.setVisibility(View.GONE);
                itemCategory.setContent("普通号");
            } else {
                itemCategory.setContent("专家号");
                itemDoctor.setContent(outReservationHistoryBean.getDoctor_name());
                itemDoctor.setVisibility(View.VISIBLE);
            }
            // The queue sequence is appended only when present; for example a date, a time name
            // and sequence 12 render as those three parts joined by three spaces, with the number
            // suffix after 12.
            if (TextUtils.isEmpty(outReservationHistoryBean.getGh_sequence())) {
                itemTime.setContent(outReservationHistoryBean.getRequest_date() + "   " + outReservationHistoryBean.getTime_name());
            } else {
                itemTime.setContent(outReservationHistoryBean.getRequest_date() + "   " + outReservationHistoryBean.getTime_name() + "   " + outReservationHistoryBean.getGh_sequence() + "号");
            }
            // A non-empty price is formatted by JDUtils and prefixed with the yuan sign; an empty
            // price shows the unknown label instead.
            if (!TextUtils.isEmpty(outReservationHistoryBean.getCharge_price())) {
                tvMoney.setText("￥" + JDUtils.getMoneyFormat(outReservationHistoryBean.getCharge_price()));
            } else {
                tvMoney.setText("未知");
            }
        }
    }

    @OnClick(R.id.btn_submit)
    void payMoney(){
        // Request parameters are reservation fields plus identity fields from userManager, so a
        // logged-in user bean must be present when the button is pressed.
        Map<String,Object> map=new HashMap<>();
        map.put("request_date",outReservationHistoryBean.getRequest_date());
        map.put("record_sn",outReservationHistoryBean.getRecord_sn());
        map.put("doctor_sn",outReservationHistoryBean.getDoctor_sn());
        map.put("time_code",outReservationHistoryBean.getTime_code());
        map.put("time_name",outReservationHistoryBean.getTime_name());
        map.put("clinic_flag",outReservationHistoryBean.getClinic_flag());
        map.put("unit_type",outReservationHistoryBean.getUnit_type());
        map.put("card_no",application.userManager.getUserBean().getVisitCard());
        map.put("name",application.userManager.getUserBean().getRealName());
        map.put("social_no",application.userManager.getUserBean().getIdNo());
        map.put("mobile",application.userManager.getUserBean().getPhone());
        map.put("order_id",outReservationHistoryBean.getOrder_id());
        // The loading view shown here is dismissed in the callback whatever the outcome.
        setLoadingViewState(1);
        JDHttpClient.getInstance().reqHisRest(this, "HospitalWebService/HISAPI/payHISReg.do", map, new JDHttpResponseHandler<OutReservationHistoryBean>(new TypeReference<BaseBean<OutReservationHistoryBean>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<OutReservationHistoryBean> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                // Success needs both the success flag and non-null data; otherwise the server
                // message is shown and the user stays on this screen to retry.
                if(result.isSuccess()&&result.getData()!=null){
                    // The bean is replaced before jumpDetail, so the detail screen receives the
                    // server's copy, which also carries the balance shown in the toast.
                    outReservationHistoryBean=result.getData();
                    showToast("挂号成功!您的余额为" + JDUtils.getMoneyFormat(result.getData().getBalance()));
                    jumpDetail();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted and consumed, so the screen only closes through the confirm button
        // of the dialog.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            final FanrAlertDialog dialog=FanrAlertDialog.getInstance();
            dialog.showAlertContent(getSupportFragmentManager(), "确定要取消支付操作么？", new OnContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    dialog.dismiss();
                    // A visit flag of -1 shows the not-paid toast and closes; any other value
                    // opens the detail screen instead.
                    if(outReservationHistoryBean.getVisit_flag()==-1){
                        showToast("您没有完成支付，挂号失败");
                        finish();
                    }else {
                        jumpDetail();
                    }
                    finish();
                }
            }, new OnContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    dialog.dismiss();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button gets the same confirmation and the same visit-flag branching as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            final FanrAlertDialog dialog=FanrAlertDialog.getInstance();
            dialog.showAlertContent(getSupportFragmentManager(), "确定要取消支付操作么？", new OnContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    dialog.dismiss();
                    if(outReservationHistoryBean.getVisit_flag()==-1){
                        showToast("您没有完成支付，挂号失败");
                        finish();
                    }else {
                        jumpDetail();
                    }
                }
            }, new OnContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    dialog.dismiss();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    //跳转到详情
    void jumpDetail(){
        // Marks the bean as a new reservation and passes it on, then finishes so that going back
        // from the detail screen does not return to payment.
        Intent intent=new Intent(this,OutReservationDetailActivity.class);
        intent.putExtra("KEY_IS_NEW_OUT_RESERVATION",true);
        intent.putExtra("KEY_OUT_RESERVATION_BEAN",outReservationHistoryBean);
        startActivity(intent);
        finish();
    }
}
