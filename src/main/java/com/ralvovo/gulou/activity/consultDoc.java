/*
 * Shows a doctor's profile from a DoctorBean passed under "KEY_CURRENT_DOCTOR", and finishes at
 * once if it is missing. onCreate turns the role code and the comma-separated specialty codes into
 * fixed labels, and shows the price in hundredths as two decimals. The inmicom button passes the
 * doctor's name and id, plus the on-screen role and price text, to AskActivity and closes this
 * screen. onResume and onPause bracket the screen as one analytics page.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.bean.DoctorBean;
import com.ralvovo.gulou.utils.imageloader.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class consultDoc extends BaseActivity {
    @OnClick(R.id.inmicom)
    public void quickask() {
        // AskActivity reads the doctor from these four extras.
        Intent intent = new Intent(this, AskActivity.class);
        intent.putExtra("doctorName", doctorBean.getRealName());
        intent.putExtra("doctorId", doctorBean.getId());
        intent.putExtra("position", docRole.getText().toString());
        intent.putExtra("price", price_tv.getText().toString());
        startActivity(intent);
        finish();
    }

    @BindView(R.id.iv_doctor_hd)
    ImageView dochead;
    @BindView(R.id.tv_doctor_n)
    TextView docname;
    @BindView(R.id.tv_doctor_d)
    TextView docRole;
    @BindView(R.id.tv_doctor_h)
    TextView dochos;
    @BindView(R.id.tv_doctor_m)
    TextView docmaster;
    @BindView(R.id.yan)
    TextView price_tv;
    @BindView(R.id.tv_docdesc)
    TextView docDesc;
    private DoctorBean doctorBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_doc);
        setTitle("医生详情");
        ButterKnife.bind(this);
        // With no doctor, the activity finishes and returns before any field reads doctorBean.
        doctorBean = (DoctorBean)(getIntent().getSerializableExtra("KEY_CURRENT_DOCTOR"));
        if (doctorBean == null) {
            finish();
            return;
        }
        // The image address is the HTTP client's host, a slash, then the doctor's headImg path.
        ImageLoaderUtils.displayImageForIv(dochead, JDHttpClient.getHost() + "/" + doctorBean.getHeadImg());
        docname.setText(doctorBean.getRealName());
        // Codes "1" to "6" map to fixed titles; any other code is shown as it is.
        switch (doctorBean.getDocRole()) {
            case "1":
                docRole.setText("主任医师");
                break;
            case "2":
                docRole.setText("副主任医师");
                break;
            case "3":
                docRole.setText("主治医师");
                break;
            case "4":
                docRole.setText("住院医师");
                break;
            case "5":
                docRole.setText("助理医师");
                break;
            case "6":
                docRole.setText("其他");
                break;
            default:
                docRole.setText(doctorBean.getDocRole());
                break;
        }
        dochos.setText(doctorBean.getHospitalName());
        String str=doctorBean.getGoodProject();
        // A null project list gives an empty array, so the specialties line stays empty.
        String[] gd = str == null ? new String[0] : str.split(",");
        StringBuilder sb = new StringBuilder();

        // Each code appends its label, with a comma after every element but the last. "2,5" gives
        // the labels for 2 and 5 joined by a comma. An unknown code adds no label but still adds
        // its comma, so "2,99,5" gives two commas in a row.
        for (int i = 0; i < gd.length; i++) {
            switch (gd[i]){
                case "1":
                    sb.append("人工授精");
                    break;
                case "2":
                    sb.append("试管婴儿");
                    break;
                case "3":
                    sb.append("第二代试管（ICSI）");
                    break;
                case "4":
                    sb.append("第三代试管PGD/PGS");
                    break;
                case "5":
                    sb.append("输卵管不通");
                    break;
                case "6":
                    sb.append("卵巢早衰");
                    break;
                case "7":
                    sb.append("排卵障碍");
                    break;
                case "8":
                    sb.append("多囊卵巢");
                    break;
                case "9":
                    sb.append("促排卵");
                    break;
                case "10":
                    sb.append("腹腔镜");
                    break;
                case "11":
                    sb.append("宫腔镜");
                    break;
                case "12":
                    sb.append("子宫内膜疾病");
                    break;
                case "13":
                    sb.append("内膜异位");
                    break;
                case "14":
                    sb.append("习惯性流产");
                    break;
                case "15":
                    sb.append("妇科内分泌");
                    break;
            }
            if (i != gd.length - 1)
                sb.append(",");
        }
        docmaster.setText(sb.toString());
        String price;
        // The price string is read as a number in hundredths: "1250" gives "12.50". A null price
        // shows "0.00".
        if(doctorBean.getPrice()!=null){
            price = new DecimalFormat("0.00").format(Double.valueOf(doctorBean.getPrice()) / 100);
        }else {
            price = new DecimalFormat("0.00").format(Double.valueOf(0) / 100);
        }

        price_tv.setText(price);
        docDesc.setText(doctorBean.getBrief());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same label as onPageEnd in onPause, so each visit is counted as one page.
        MobclickAgent.onPageStart("医生详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("医生详情");
        MobclickAgent.onPause(this);
    }
}
