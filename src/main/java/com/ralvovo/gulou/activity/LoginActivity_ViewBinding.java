/*
 * Connects LoginActivity to its layout. The constructor looks up the four fields and three
 * clickable views by id, and sets click listeners that call toRegisterPage, toForgetPage and
 * toMainPage. unbind undoes this, clearing the fields and removing the listeners, and may run only
 * once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Keeps the register view so unbind can remove its listener; the two fields below do the same
   * for the forgot-password and login views.
   */
  private View view2131689763;

  private View view2131689766;

  private View view2131689767;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With only the activity given, views are looked up in its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail if a view is missing or has another type. The string names the field
    // in that error.
    target.etLogin = Utils.findRequiredViewAsType(source, R.id.et_login_phone, "field 'etLogin'", EditText.class);
    target.etPsw = Utils.findRequiredViewAsType(source, R.id.et_login_pwd, "field 'etPsw'", EditText.class);
    target.llQqLogin = Utils.findRequiredViewAsType(source, R.id.qq_login, "field 'llQqLogin'", LinearLayout.class);
    target.llWechatLogin = Utils.findRequiredViewAsType(source, R.id.wechat_login, "field 'llWechatLogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.register_action, "method 'toRegisterPage'");
    view2131689763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRegisterPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "method 'toForgetPage'");
    view2131689766 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toForgetPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_btn, "method 'toMainPage'");
    view2131689767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMainPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call finds target already null and throws, so bindings are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLogin = null;
    target.etPsw = null;
    target.llQqLogin = null;
    target.llWechatLogin = null;

    // The removed listeners hold the activity as target, so removing them drops that reference.
    view2131689763.setOnClickListener(null);
    view2131689763 = null;
    view2131689766.setOnClickListener(null);
    view2131689766 = null;
    view2131689767.setOnClickListener(null);
    view2131689767 = null;
  }
}
