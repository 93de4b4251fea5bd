package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.UmengPushUtil;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;

/**
 * Settings screen: the do-not-disturb toggle, change password and logout.
 */
public class SettingsActivity extends BaseActivity {
    @BindView(R.id.cb_not_notify)
    CheckBox cbNotNotify;

    @BindView(R.id.item_mod_pwd)
    PreferenceRightDetailView itemModPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        // The checkbox mirrors the stored KEY_IS_NOTIFY flag, which defaults to false when it has
        // never been stored.
        cbNotNotify.setChecked(JDStorage.getInstance().getBooleanValue("KEY_IS_NOTIFY", false));
    }


    /**
     * The panel click toggles the setting. Unchecked: a worker thread turns do-not-disturb on, and
     * the handler checks the box and stores true. Checked: do-not-disturb is turned off (an all-zero
     * window), the box is unchecked and false is stored.
     */
    @OnClick(R.id.panel_not_notify)
    void setNotify(){
        MobclickAgent.onEvent(this,"NotificationSetting");
        if(!cbNotNotify.isChecked()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The checkbox is updated through the main-thread handler because views must
                    // not be touched from this worker thread.
                    Message msg=Message.obtain();
                    msg.what=1;
                    handler.sendMessage(msg);

                    // Calendar.HOUR_OF_DAY is on a 24-hour clock (0–23). The window covers the whole
                    // day from this hour: with hour 17 it runs from 17:00 to 16:59, with hour 0
                    // from 0:00 to 23:59.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    PushAgent instance=PushAgent.getInstance(getApplicationContext());
                    instance.setNoDisturbMode(hour, 0, (hour+23)%24, 59);
                }
            }).start();
            Toast.makeText(this,"推送服务已停止",Toast.LENGTH_SHORT).show();
        }else{
            PushAgent.getInstance(getApplicationContext()).setNoDisturbMode(0, 0, 0, 0);
            cbNotNotify.setChecked(false);
            JDStorage.getInstance().storeBooleanValue("KEY_IS_NOTIFY",cbNotNotify.isChecked());
        }
    }

    /**
     * Created during field initialisation, so it runs on the main thread. Only code 1 does
     * anything. Other codes, such as 1001, fall through without effect.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    cbNotNotify.setChecked(true);
                    JDStorage.getInstance().storeBooleanValue("KEY_IS_NOTIFY",cbNotNotify.isChecked());
            }
        }
    };

    /**
     * Removes the push alias. The alias type is the hospital abbreviation, or "unbind" when the
     * user has no hospital. Then the user is cleared and login opens in place of this screen.
     */
    private void removeAliasandtype()
    {
        String alias = application.userManager.getUserBean().getPhone();
        umengPushUtil = new UmengPushUtil(this);
        if(application.userManager.getUserBean().getHospital()!=null) {
            String alias_type = application.userManager.getUserBean().getHospital().getAbbreviation();
            umengPushUtil.removeAliasandtype(alias,alias_type);
        }
        else
        {
            umengPushUtil.removeAliasandtype(alias,"unbind");
        }
        handler.sendMessage(handler.obtainMessage(1001));
        // Must come after the alias removal, because the alias is read from the current user bean.
        application.userManager.resetUser(null);

        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(clazName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(clazName);

        MobclickAgent.onPause(this);
    }

    @OnClick(R.id.item_mod_pwd)
    void modPwd(){
        MobclickAgent.onEvent(this,"ChangePassword");
        Intent in=new Intent(this,ModifyPwdActivity.class);
        startActivity(in);
    }

    @OnClick(R.id.btn_logout)
    void logout(){
        MobclickAgent.onEvent(this,"Logout");
        FanrAlertDialog dialog = FanrAlertDialog.getInstance();
        dialog.showAlertContent(getSupportFragmentManager(), "确定退出当前账号？", new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                removeAliasandtype();
            }
        });
    }

    /**
     * The same name is used for both the page-start and page-end analytics calls, so they pair up.
     */
    protected static final String clazName= SettingsActivity.class.getSimpleName();
}
