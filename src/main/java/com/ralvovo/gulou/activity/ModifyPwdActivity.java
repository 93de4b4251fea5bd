/*
 * Lets the logged-in user change the password. The three fields are checked locally in a fixed
 * order, and only then are they sent to the server with the user's id. A loading view covers the
 * request. The server's message is shown whether the request succeeds or fails, and the screen
 * closes only on success. Page views are reported to analytics under the screen title.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码 (from the settings): the current password, the new one twice. The server checks the
 * current password; on success the screen closes with the server's message.
 */
public class ModifyPwdActivity extends BaseActivity {

    private EditText etOldPwd, etNewPwd, etConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        showCustomView("TOPTITLE", "修改密码", true, false);
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.tv_modify_btn).setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                modifyPwd();
            }
        });
    }

    private void modifyPwd() {
        // Both inputs are trimmed, so a value made only of spaces counts as empty and leading or
        // trailing spaces are never sent.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
        } else if (!newPwd.equals(etConfirmPwd.getText().toString().trim())) {
            showToast("两次输入的新密码不一致");
        } else {
            showLoadingView();
            // The id comes from the current user bean, so a logged-in user is required; the old
            // password goes to the server for checking.
            JDHttpClient.getInstance().requestModifyPwd(this, application.userManager.getUserBean().getId(), oldPwd, newPwd,
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            dismissLoadingView();
                            // The message is shown before the success check, so on failure the
                            // reason still appears while the screen stays open for another try.
                            showToast(result.getMessage());
                            if (result.isSuccess()) {
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("修改密码");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改密码");
        MobclickAgent.onPause(this);
    }
}
