/*
 * Books an outpatient slot for the signed-in user. onCreate fills the read-only rows from the slot
 * carried in the intent and ties each pair of check boxes together. submit checks the visit card
 * and both choices, then sends a map that merges the slot's own fields with the user's card and
 * identity fields and the two choices. On success the order returned by the server, not the slot
 * passed in, goes to PayConfirmActivity and this screen closes. On failure the form stays as
 * filled.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.PayConfirmActivity;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.OutReservationHistoryBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

import java.util.HashMap;
import java.util.Map;

/**
 * 门诊挂号: the booking form for the outpatient slot passed in under KEY_OUT_RESERVATION_BEAN
 * (department, category, doctor, date and time). The patient ticks sex and normal/abnormal;
 * submit books the slot in the HIS (addHISReg.do) with the user's visit card and opens
 * PayConfirmActivity to pay the returned order.
 */
public class ReservationActivity extends BaseActivity {
    @BindView(R.id.item_reservation_doctor)
    PreferenceRightDetailView itemDoctor;
    @BindView(R.id.item_reservation_type)
    PreferenceRightDetailView itemReservationType;
    @BindView(R.id.item_reservation_department)
    RelativeLayout itemReservationDepartment;
    @BindView(R.id.item_reservation_category)
    RelativeLayout itemReservationCategory;
    @BindView(R.id.item_reservation_time)
    PreferenceRightDetailView itemReservationTime;
    @BindView(R.id.item_reservation_program)
    PreferenceRightDetailView itemReservationProgram;
    @BindView(R.id.item_reservation_hospital)
    PreferenceRightDetailView itemReservationHospital;
    @BindView(R.id.cb_sex_male)
    CheckBox cbMale;
    @BindView(R.id.cb_sex_female)
    CheckBox cbFemale;
    @BindView(R.id.cb_normal)
    CheckBox cbNormal;
    @BindView(R.id.cb_innormal)
    CheckBox cbInnormal;

    private OutReservationHistoryBean slot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "门诊挂号", true, false);
        // The slot is read under PayConfirmActivity's key constant, so callers must put it under
        // that same key; without it the screen closes.
        slot = (OutReservationHistoryBean) getIntent().getSerializableExtra(PayConfirmActivity.KEY_OUT_RESERVATION_BEAN);
        if (slot == null) {
            finish();
            return;
        }
        UserBean user = application.userManager.getUserBean();
        // A missing user or hospital leaves the hospital row empty rather than failing.
        itemReservationHospital.setContent(user != null && user.getHospital() != null ? user.getHospital().getAbbreviation() : "");
        ((TextView) itemReservationDepartment.findViewById(R.id.tv_reservation_department)).setText("科室：" + slot.getUnit_type());
        // Any non-zero clinic_flag is an expert slot: the category reads 专家号 and the doctor row is
        // shown. Otherwise the doctor row is gone.
        boolean expert = slot.getClinic_flag() != 0;
        ((TextView) itemReservationCategory.findViewById(R.id.tv_reservation_category)).setText("号别：" + (expert ? "专家号" : "普通号"));
        itemDoctor.setContent(slot.getDoctor_name());
        itemDoctor.setVisibility(expert ? View.VISIBLE : View.GONE);
        itemReservationType.setContent("门诊挂号");
        itemReservationTime.setContent(slot.getRequest_date() + "   " + slot.getTime_name());
        itemReservationProgram.setContent(slot.getRemark());
        pairUp(cbMale, cbFemale);
        pairUp(cbNormal, cbInnormal);
    }

    /** The two boxes exclude each other, like radio buttons that can both be clear. */
    private static void pairUp(final CheckBox a, final CheckBox b) {
        a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                // Checking one box unchecks the other. That unchecking fires the partner's
                // listener with false, which does nothing, so the two listeners never loop.
                // Clearing a box leaves its partner alone, so both can end up unchecked.
                if (checked) b.setChecked(false);
            }
        });
        b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                if (checked) a.setChecked(false);
            }
        });
    }

    @OnClick(R.id.btn_submit)
    void submit() {
        UserBean user = application.userManager.getUserBean();
        // The visit card is checked first because the booking sends it as card_no; without a card
        // the user is asked to bind one.
        if (user == null || TextUtils.isEmpty(user.getVisitCard())) {
            showToast("请先绑定就诊卡");
            return;
        }
        // pairUp allows at most one ticked box per pair, and these two checks require at least
        // one, so exactly one of each pair is set past this point.
        if (!cbMale.isChecked() && !cbFemale.isChecked()) {
            showToast("请选择性别");
            return;
        }
        if (!cbNormal.isChecked() && !cbInnormal.isChecked()) {
            showToast("请选择是否正常");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The slot's fields go back as received, so the booking names the same date, doctor, time
        // and category the form shows.
        map.put("request_date", slot.getRequest_date());
        map.put("record_sn", slot.getRecord_sn());
        map.put("doctor_sn", slot.getDoctor_sn());
        map.put("time_code", slot.getTime_code());
        map.put("time_name", slot.getTime_name());
        map.put("clinic_flag", slot.getClinic_flag());
        map.put("unit_type", slot.getUnit_type());
        map.put("card_no", user.getVisitCard());
        map.put("name", user.getRealName());
        map.put("social_no", user.getIdNo());
        map.put("mobile", user.getPhone());
        // sex as everywhere in the app: 2 男, 1 女; normal: 1 正常, 0 异常
        map.put("sex", cbMale.isChecked() ? 2 : 1);
        // Past the checks above, an unticked male box means the female box is ticked. For example,
        // female with normal sends sex 1 and normal 1.
        map.put("normal", cbNormal.isChecked() ? 1 : 0);
        setLoadingViewState(1);
        JDHttpClient.getInstance().reqHisRest(this, "HospitalWebService/HISAPI/addHISReg.do", map,
                new JDHttpResponseHandler<OutReservationHistoryBean>(new TypeReference<BaseBean<OutReservationHistoryBean>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<OutReservationHistoryBean> result) {
                        super.onRequestCallback(result);
                        dismissLoadingView();
                        // Only a success that carries data moves on. Finishing here means backing
                        // out of payment skips this form.
                        if (result.isSuccess() && result.getData() != null) {
                            Intent intent = new Intent(ReservationActivity.this, PayConfirmActivity.class);
                            intent.putExtra(PayConfirmActivity.KEY_OUT_RESERVATION_BEAN, result.getData());
                            startActivity(intent);
                            finish();
                        } else {
                            // The slot and the ticked boxes are kept, so the user can submit
                            // again.
                            showToast(result.getMessage());
                        }
                    }
                });
    }
}
