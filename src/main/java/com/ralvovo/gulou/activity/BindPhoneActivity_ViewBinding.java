/*
 * Binds BindPhoneActivity's views and wires its two clickable ones. The bind button calls
 * clickRegister and the code button calls clickVerifyCode, each through Butter Knife's
 * DebouncingOnClickListener, which drops rapid repeat clicks. Both clickable views are kept in
 * fields so unbind can remove their listeners later, while the two text fields are only assigned.
 * unbind clears the activity's fields and the listeners and throws if it has already run once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
    private BindPhoneActivity target;
    private View bindBtnView;
    private View requestCodeView;

    @UiThread
    public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
        this.target = target;

        View view;
        // A single lookup serves both the field and the click binding, and castView then checks
        // that the view is a TextView.
        view = Utils.findRequiredView(source, R.id.tv_bind_btn, "field 'bindPhoneBtn' and method 'clickRegister'");
        target.bindPhoneBtn = Utils.castView(view, R.id.tv_bind_btn, "field 'bindPhoneBtn'", TextView.class);
        bindBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRegister();
            }
        });
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'etPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_request_code, "field 'tvCode' and method 'clickVerifyCode'");
        target.tvCode = Utils.castView(view, R.id.tv_request_code, "field 'tvCode'", TextView.class);
        requestCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVerifyCode();
            }
        });
        target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BindPhoneActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bindPhoneBtn = null;
        target.etPhone = null;
        target.tvCode = null;
        target.etVerifyCode = null;

        // Removing the listeners stops these views from holding anonymous classes that reference
        // the activity.
        bindBtnView.setOnClickListener(null);
        bindBtnView = null;
        requestCodeView.setOnClickListener(null);
        requestCodeView = null;
    }
}
