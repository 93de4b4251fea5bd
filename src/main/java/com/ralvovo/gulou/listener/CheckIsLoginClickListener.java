package com.ralvovo.gulou.listener;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.activity.LoginActivity;

/**
 * The login gate: a click runs doClick only when a user is logged in; otherwise it opens
 * LoginActivity instead.
 */
public abstract class CheckIsLoginClickListener implements View.OnClickListener {
    private final AppCompatActivity activity;

    public CheckIsLoginClickListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    public abstract void doClick(View v);

    @Override
    public void onClick(View v) {
        if (MyApplication.getInstance().userManager.isLogin()) {
            doClick(v);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
}
