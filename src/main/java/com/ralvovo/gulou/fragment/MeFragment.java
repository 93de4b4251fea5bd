/*
 * Builds the "me" tab. It inflates the layout, binds its views through ButterKnife, fills the
 * header from the logged-in user held by the user manager, and routes every row tap through one
 * shared click listener to the matching screen. The fragment registers itself with the user
 * manager when its view is built and unregisters in onDestroy; each user change re-runs initViews.
 * The appointment row is the only path that calls the network, asking JDHttpClient for a page
 * address before opening the web view. The profile panel is the only screen started for a result,
 * and onActivityResult writes the returned gender back into the header.
 */
package com.ralvovo.gulou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.AttentDoctorListActivity;
import com.ralvovo.gulou.activity.BindHospitalActivity;
import com.ralvovo.gulou.activity.ConsultListActivity;
import com.ralvovo.gulou.activity.HealthCardActivity;
import com.ralvovo.gulou.activity.MyNotificationActivity;
import com.ralvovo.gulou.activity.MySocialActivity;
import com.ralvovo.gulou.activity.SettingsActivity;
import com.ralvovo.gulou.activity.ShareActivity;
import com.ralvovo.gulou.activity.UserInforActivity;
import com.ralvovo.gulou.activity.VisitDoctorActivity;
import com.ralvovo.gulou.activity.WebViewActivity;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.constants.WebURLConstants;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.CheckIsLoginClickListener;
import com.ralvovo.gulou.loader.GlideImageLoader;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.umeng.analytics.MobclickAgent;

public class MeFragment extends BaseFragment {
    /**
     * Always reports false, leaving the back press unhandled by this fragment.
     */
    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Creates a new fragment without setting an arguments bundle.
     */
    public static MeFragment newInstance(String contentStr) {
        MeFragment meFragment = new MeFragment();
        return meFragment;
    }

    /**
     * Tapping the header panel opens UserInforActivity with request code 2001, whose result
     * onActivityResult handles.
     */
    @BindView(R.id.panel_user_info)
    RelativeLayout panelUserInfo;
    /**
     * Tapping this row opens the health card, or the binding screen when no hospital is bound.
     */
    @BindView(R.id.tv_current_hospital)
    PreferenceRightDetailView currentHos;
    @BindView(R.id.tv_current_status)
    PreferenceRightDetailView currentPhase;
    @BindView(R.id.tv_my_notification)
    PreferenceRightDetailView notification;
    @BindView(R.id.item_my_settings)
    PreferenceRightDetailView settings;
    @BindView(R.id.item_my_share)
    PreferenceRightDetailView share;
    @BindView(R.id.tv_my_luntan)
    PreferenceRightDetailView luntan;
    @BindView(R.id.my_zljl)
    LinearLayout llZljl;
    @BindView(R.id.my_yuyue)
    LinearLayout llyuyue;
    @BindView(R.id.my_consult)
    LinearLayout llconsult;
    @BindView(R.id.my_collection)
    LinearLayout llCollection;
    @BindView(R.id.tv_my_focus)
    PreferenceRightDetailView tvFocus;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_focus_count)
    TextView tvFocusCount;
    @BindView(R.id.tv_fans_count)
    TextView tvFansCount;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.iv_user_head)
    ImageView ivUserHead;
    /**
     * One listener shared by all rows, built in getContentView with the host activity. doClick
     * picks the target by view id, so a new row needs its own case there.
     */
    private MyOnClickListener myOnClickListener;
    /**
     * Boxed, so an unbound user stays null. Both null and 0 mean no hospital.
     */
    private Long hospitalId;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Must run before the setOnClickListener calls below, since the bound fields are null
        // until binding.
        ButterKnife.bind(this, view);
        // Paired with unRegisterOnUserChanged in onDestroy. While registered, each user change
        // calls onUserChanged, which redraws the header.
        fanrApp.userManager.registerOnUserChanged(this);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        myOnClickListener = new MyOnClickListener((AppCompatActivity) getActivity());
        // Read when the view is built and read again when the appointment row is tapped, while the
        // hospital row reads the user bean at click time.
        hospitalId= MyApplication.getInstance().userManager.getUserBean().getHospitalId();
        tvFocus.setOnClickListener(myOnClickListener);
        currentHos.setOnClickListener(myOnClickListener);
        currentPhase.setOnClickListener(myOnClickListener);
        notification.setOnClickListener(myOnClickListener);
        luntan.setOnClickListener(myOnClickListener);
        settings.setOnClickListener(myOnClickListener);
        share.setOnClickListener(myOnClickListener);
        panelUserInfo.setOnClickListener(myOnClickListener);
        llyuyue.setOnClickListener(myOnClickListener);//我的预约
        llconsult.setOnClickListener(myOnClickListener);//在线咨询
        llZljl.setOnClickListener(myOnClickListener);  //就诊记录
        llCollection.setOnClickListener(myOnClickListener); //我的收藏

        // initViews needs the bound views. initDataSource is called once here, then again on each
        // show or resume.
        initViews();
        initDataSource();
        return view;
    }

    private void initViews() {
        // When logged out the header goes back to its layout's texts (未登录, 点击登录), no gender and default_img.
        if (fanrApp.userManager.isLogin()) {
            // Only the avatar is loaded when the phone is null; the phone, nickname and gender
            // views keep whatever they showed before.
            if (fanrApp.userManager.getUserBean().getPhone() != null) {
                tvPhone.setText(fanrApp.userManager.getUserBean().getPhone().trim());
                // A null nickname becomes an empty string; otherwise surrounding whitespace is
                // trimmed.
                tvNickName.setText(fanrApp.userManager.getUserBean().getNickName() == null ? "" : fanrApp.userManager.getUserBean().getNickName().trim());
                // Sex code 1 shows 女 (female) and 2 shows 男 (male). Any other value, such as 0,
                // hides the view.
                if (fanrApp.userManager.getUserBean().getSex() == 1) {
                    tvGender.setText("女");
                } else if (fanrApp.userManager.getUserBean().getSex() == 2) {
                    tvGender.setText("男");
                } else {
                    tvGender.setVisibility(View.GONE);
                }
            }
            // default_img serves as both the placeholder and the error image.
            GlideImageLoader.glideLoader(getActivity(), fanrApp.userManager.getUserBean().getImgUrl(), R.mipmap.default_img, R.mipmap.default_img, ivUserHead, 0);
        } else {
            tvPhone.setText("点击登录");
            tvNickName.setText("未登录");
            tvGender.setText("");
            ivUserHead.setImageResource(R.mipmap.default_img);
        }
    }

    @Override
    protected void initDataSource() {
    }

    /**
     * Show/hide transactions do not call onResume, so a fragment that becomes visible again
     * refreshes here instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDataSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, so a fragment kept hidden behind another tab does not refresh;
        // onHiddenChanged covers the later show.
        if (!isHidden()) {
            initDataSource();
        }
        // Page timing for this label starts here and ends in onPause, keeping the two calls paired
        // for each visible period.
        MobclickAgent.onPageStart("个人首页"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人首页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in getContentView, so no onUserChanged call reaches this
        // fragment after it is destroyed.
        fanrApp.userManager.unRegisterOnUserChanged(this);
    }

    @Override
    public void onUserChanged(UserBean userBean) {
        // The passed bean is not used; initViews reads the current user from the user manager.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 matches the request code used when the profile panel starts UserInforActivity. The
        // sex extra is text shown as is, and the view is made visible again because initViews may
        // have hidden it for an unknown sex code.
        if (requestCode == 2001 & resultCode == Activity.RESULT_OK) {
            tvGender.setVisibility(View.VISIBLE);
            tvGender.setText(data.getStringExtra("sex"));

        }
    }

    /**
     * Subclass of CheckIsLoginClickListener, built with the host activity; every row click arrives
     * in doClick.
     */
    private class MyOnClickListener extends CheckIsLoginClickListener {

        public MyOnClickListener(AppCompatActivity activity) {
            super(activity);
        }

        @Override
        public void doClick(View v) {
            // Dispatches by view id; a view with no matching case does nothing.
            switch (v.getId()) {
                case R.id.tv_my_focus:
                    Intent attDoctorIntent = new Intent(getActivity(), AttentDoctorListActivity.class);
                    startActivity(attDoctorIntent);
                    break;
                case R.id.panel_user_info:
                   Intent intent = new Intent(getActivity(), UserInforActivity.class);
                   // Started for a result so that onActivityResult can pick up the edited sex.
                   startActivityForResult(intent,2001);
                    break;
                case R.id.tv_current_hospital:
                    // Read at click time, so a hospital bound after the view was built is seen.
                    UserBean userBean = fanrApp.userManager.getUserBean();
                    Intent healthIntent;
                    // A hospital id of null (unbound) or 0 opens the binding screen; any other id
                    // opens the health card.
                    if (userBean.getHospitalId() != null && userBean.getHospitalId() != 0) {
                        healthIntent = new Intent(getActivity(), HealthCardActivity.class);
                    }else{
                        healthIntent = new Intent(getActivity(), BindHospitalActivity.class);
                    }
                    startActivity(healthIntent);
                    break;
                case R.id.tv_my_notification:
                    Intent myNotificationIntent = new Intent(getActivity(), MyNotificationActivity.class);
                    startActivity(myNotificationIntent);
                    break;
                case R.id.item_my_settings:
                    Intent settingIntent = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(settingIntent);
                    break;
                case R.id.item_my_share:
                    Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                    startActivity(shareIntent);
                    break;
                case R.id.tv_my_luntan:
                    Intent mySocialIntent = new Intent(getActivity(), MySocialActivity.class);
                    // MySocialActivity receives the topic page address under the urlstr key.
                    mySocialIntent.putExtra("urlstr", WebURLConstants.MY_TOPIC_URL);
                    startActivity(mySocialIntent);
                    break;
                case R.id.my_yuyue:
                    Intent intentm = new Intent();
                    // Refreshes the field from the user manager at click time, so a binding made
                    // since getContentView takes effect.
                    hospitalId= MyApplication.getInstance().userManager.getUserBean().getHospitalId();
                    if(hospitalId ==null || hospitalId ==0){
                        intentm.setClass(getActivity(), BindHospitalActivity.class);
                        startActivity(intentm);
                    }else{
                        // The loading view is shown before the request and dismissed at the start
                        // of the callback, before the success check.
                        showLoadingView();
                        JDHttpClient.getInstance().requestBBSURL(getActivity(),"ME_SUBSCRIBE_LIST_2017",new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                        }) {
                            @Override
                            public void onRequestCallback(BaseBean<String> result) {
                                super.onRequestCallback(result);
                                dismissLoadingView();
                                if(result.isSuccess()){
                                    try {
                                        // result.getData() is parsed as a JSON object: its value
                                        // field becomes the page address (urlstr) and its comment
                                        // field the title (name). String.valueOf turns a missing
                                        // field into the text null. For data {value: A, comment:
                                        // B}, the web view opens A titled B.
                                        JSONObject jsonObj = JSONObject.parseObject(result.getData());
                                        intentm.putExtra("urlstr",String.valueOf(jsonObj.get("value")));
                                        intentm.putExtra("name", String.valueOf(jsonObj.get("comment")));
                                        intentm.setClass(getActivity(), WebViewActivity.class);
                                        startActivity(intentm);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case R.id.my_zljl:
                    Intent visitIntent = new Intent(getActivity(), VisitDoctorActivity.class);
                    startActivity(visitIntent);
                    break;
                case R.id.my_consult:
                    Intent consultIntent = new Intent(getActivity(), ConsultListActivity.class);
                    startActivity(consultIntent);
                    break;
                case R.id.my_collection:
                    Intent intentc = new Intent();
                    intentc.putExtra("name",  "收藏");
                    // The address is COLLECT_URL with the user's BBS token appended directly; a
                    // null token is appended as the text null.
                    intentc.putExtra("urlstr", WebURLConstants.COLLECT_URL+fanrApp.userManager.getUserBean().getBbsToken());
                    intentc.setClass(getActivity(), WebViewActivity.class);
                    startActivity(intentc);
                    break;

            }
        }
    }
}
