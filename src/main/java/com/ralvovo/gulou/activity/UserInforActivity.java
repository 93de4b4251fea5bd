/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday, signature) in five rows,
 * lets each row be edited, and saves all of them together. initView fills the rows and the
 * remote_path and mSex fields from the user manager. Row clicks open an image selector, a text
 * input screen, a gender dialog or a date picker, and each result only changes what a row
 * displays. Picking an image uploads it at once and keeps the returned server path. The save
 * button sends every row's current text plus remote_path in one request, and only on success
 * updates the cached user, returns the gender text and finishes.
 */
package com.ralvovo.gulou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.FileUploadBeanNew;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.utils.UIUtils;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.List;

public class UserInforActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_user_img)
    PreferenceRightDetailView tvUserImg;
    @BindView(R.id.tv_nick_name)
    PreferenceRightDetailView tvNickName;
    @BindView(R.id.tv_gender)
    PreferenceRightDetailView tvGender;
    @BindView(R.id.tv_birthday)
    PreferenceRightDetailView tvBirthday;
    @BindView(R.id.tv_sign)
    PreferenceRightDetailView tvSign;

    /**
     * Cached user loaded in initView; its id keys the update request, and it is changed and handed
     * back to the manager only after a successful save.
     */
    private UserBean userBean;
    /**
     * Server-side avatar path sent on save. It starts as the stored image URL and is replaced only
     * when an upload succeeds, so a failed upload keeps the previous value.
     */
    private String remote_path;
    /**
     * Numeric gender code used to pre-check the gender dialog; save does not read it but derives
     * the code again from the gender row's text.
     */
    private int mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_infor);
        // Binding has to happen before the listeners below and before initView, because both use
        // the bound row fields.
        ButterKnife.bind(this);

        tvUserImg.setOnClickListener(this);
        tvNickName.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvSign.setOnClickListener(this);

        initView();
        showCustomView("TOPTITLE","个人资料",true,true);
        // The loading view shown here is dismissed in updateUserInfor's callback whether the
        // request succeeds or fails.
        setRightTvFunc("保存", R.color.white, new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                showLoadingView();
                updateUserInfor();
            }
        });
    }

    /**
     * Gender is sent as a code derived from the row text: "男" gives 2, "女" gives 1, and any other
     * text, including a blank row, gives 0. For example, a row showing "女" sends 1. remote_path is
     * sent as it stands, so saving without a new upload resends the existing avatar path.
     */
    public void updateUserInfor(){
        JDHttpClient.getInstance().requestUpdateUserInfo(this, Long.valueOf(userBean.getId()),
                tvNickName.getContent().toString(), "男".equals(tvGender.getContent()) ? 2 : "女".equals(tvGender.getContent()) ? 1 : 0,
                remote_path, tvSign.getContent().toString(),tvBirthday.getContent().toString(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                if (result.isSuccess()) {
                    // The cache is filled from the rows as they read when the response arrives,
                    // using the same gender mapping as the request.
                    userBean.setImgUrl(remote_path);
                    userBean.setNickName(tvNickName.getContent().toString());
                    userBean.setSex("男".equals(tvGender.getContent()) ? 2 : "女".equals(tvGender.getContent()) ? 1 : 0);
                    userBean.setUserSign(tvSign.getContent().toString());
                    userBean.setBirthDay(tvBirthday.getContent().toString());
                    application.userManager.resetUser(userBean);
                    Intent i = new Intent();
                    // The caller gets the gender as the row's display text under "sex", not as the
                    // numeric code.
                    i.putExtra("sex",tvGender.getContent());
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // On failure the screen stays open with the edits still in place, so the user
                    // can save again.
                    ToastUtils.show(UserInforActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Shows each stored value in its row; the gender row gets the text JDUtils.getSexInfo returns
     * for the stored code.
     */
    public void initView() {
        userBean = application.userManager.getUserBean();
        mSex = userBean.getSex();
        tvUserImg.setContentImg(application.userManager.getUserBean().getImgUrl());
        tvNickName.setContent(application.userManager.getUserBean().getNickName());
        tvGender.setContent(JDUtils.getSexInfo(this, userBean.getSex()));
        remote_path = application.userManager.getUserBean().getImgUrl();
        tvBirthday.setContent(application.userManager.getUserBean().getBirthDay());
        tvSign.setContent(application.userManager.getUserBean().getUserSign());
    }

    /**
     * The dialog view, radio group and dialog are created on first use and reused for every later
     * gender change.
     */
    private View dialogContentView;
    private RadioGroup sexGroup;
    private Dialog setSexDialog;

    /**
     * Builds the gender dialog on the first call and reuses it afterwards. Radio buttons are
     * looked up by a string tag equal to the gender code, so sexTag 2 checks the button tagged
     * "2", while 0 checks nothing.
     */
    private void showSelectSexDialog(int sexTag) {
        if (sexGroup == null) {
            dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_set_sex, null);
            sexGroup = (RadioGroup) dialogContentView.findViewById(R.id.rg_sex);
        }
        // On the first call this check runs before the listener is attached, so the preselection
        // does not update the row or close the dialog.
        if (sexTag != 0) {
            ((RadioButton)sexGroup.findViewWithTag(String.valueOf(sexTag))).setChecked(true);
        }
        if (setSexDialog == null) {
            setSexDialog = new Dialog(this, R.style.tipsDialog);
            setSexDialog.setContentView(dialogContentView);
            sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Turns the checked button's tag back into the code. For example, tag "1" sets
                    // mSex to 1, and the row shows getSexInfo's text for 1.
                    mSex = Integer.valueOf(group.findViewById(checkedId).getTag().toString());
                    tvGender.setContent(JDUtils.getSexInfo(UserInforActivity.this, mSex));
                    setSexDialog.dismiss();
                }
            });
        }
        setSexDialog.show();
        // The window is sized after show: 60 px narrower than the screen width and 180 dp tall,
        // converted to pixels.
        setSexDialog.getWindow().setLayout(UIUtils.getScreenSize(this).x - 60,
                UIUtils.convertDpToPixel(180f, this));
    }

    /**
     * Lets the image selector load its images through Glide.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    /**
     * Opens the selector for a single image with the camera available and cropping off; the crop
     * size is configured but unused while needCrop is false. Request code 1005 is handled in
     * onActivityResult by uploading the chosen file.
     */
    public void Single() {
        ImgSelConfig config = new ImgSelConfig.Builder(UserInforActivity.this, loader)
                .multiSelect(false)
                .btnText("Confirm")
                .btnTextColor(Color.WHITE)
                .statusBarColor(getResources().getColor(R.color.color_theme))
                .backResId(R.mipmap.zjt_b)
                .title("图像选择")
                .titleColor(Color.WHITE)
                .titleBgColor(getResources().getColor(R.color.color_theme))
                .allImagesText("All Images")
                .needCrop(false)
                .cropSize(1, 1, 200, 200)
                .needCamera(true)
                .maxNum(1)
                .build();
        ImgSelActivity.startActivity(this, config, 1000 + 5);
    }


    @Override
    public void onClick(View v) {
        // The intent for the input screen is built on every click but used only by the nickname
        // and signature rows, which differ in their title extra and request code (1006 and 1009).
        Intent i = new Intent(this,InforInputActivity.class);
        switch (v.getId()) {
            case R.id.tv_user_img:
                Single();
                break;
            case R.id.tv_nick_name:
                i.putExtra("title","昵称");
                startActivityForResult(i,1000+6);
                break;
            case R.id.tv_gender:
                showSelectSexDialog(mSex);
                break;
            case R.id.tv_birthday:

                // A new picker is built on each click, covering 1950-01-01 to 2111-01-11 and
                // starting at 1970-10-14 rather than at the row's current date.
                final DatePicker picker = new DatePicker(this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(ConvertUtils.toPx(this, 10));
                picker.setRangeEnd(2111, 1, 11);
                picker.setRangeStart(1950, 1, 1);
                picker.setSelectedItem(1970, 10, 14);
                picker.setResetWhileWheel(false);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The row gets the picker's year, month and day strings as given, joined
                        // with hyphens.
                        tvBirthday.setContent(year+"-"+month+"-"+day);
                    }
                });
                // Each wheel callback rebuilds the title from the value just wheeled plus the
                // other two current selections, so the title previews the whole date while
                // scrolling.
                picker.setOnWheelListener(new DatePicker.OnWheelListener() {
                    @Override
                    public void onYearWheeled(int index, String year) {
                        picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
                    }

                    @Override
                    public void onMonthWheeled(int index, String month) {
                        picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
                    }

                    @Override
                    public void onDayWheeled(int index, String day) {
                        picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
                    }
                });
                picker.show();
                break;
            case R.id.tv_sign:
                i.putExtra("title","签名");
                startActivityForResult(i,1000+9);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped before any extras are read from data.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000 + 5:
                showLoadingView();
                // Only the first path is used, since the selector was limited to one image.
                final List<String> pathList = data.getStringArrayListExtra("result");
                File file = new File(pathList.get(0));
                JDHttpClient.getInstance().requestUpload(this, file, new JDHttpResponseHandler<FileUploadBeanNew>(new TypeReference<BaseBean<FileUploadBeanNew>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<FileUploadBeanNew> result) {
                        dismissLoadingView();
                        // Success is decided by comparing the message with a fixed text, not by
                        // isSuccess.
                        if ("上传成功！".equals(result.getMessage())) {
                            remote_path = result.getData().getFilePath();
                            // The row shows the local file, while remote_path keeps the server
                            // path to send on save.
                            tvUserImg.setContentImg(pathList.get(0));
                        } else {
                            ToastUtils.show(UserInforActivity.this, result.getMessage());
                        }
                    }
                });
                break;
            case 1000+6:
                // The input screen returns its text under "content".
                tvNickName.setContent(data.getStringExtra("content"));
                break;
            case 1000+7:
                tvGender.setContent(data.getStringExtra("content"));
                break;
            case 1000+8:
                tvBirthday.setContent(data.getStringExtra("content"));
                break;
            case 1000+9:
                tvSign.setContent(data.getStringExtra("content"));
                break;
        }
    }
}
