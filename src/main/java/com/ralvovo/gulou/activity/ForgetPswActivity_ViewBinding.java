/*
 * Connects ForgetPswActivity to its layout. The constructor finds each view under the source view,
 * casts it into the matching field, and hooks the three clickable views to clickVerifyCode,
 * clickShowPsw and updatePsw through debouncing click listeners. The one-argument constructor uses
 * the activity's window decor view as the source. unbind clears the fields and listeners and may
 * run only once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class ForgetPswActivity_ViewBinding implements Unbinder {
  private ForgetPswActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View view2131689672;

  private View view2131689722;

  private View view2131689724;

  @UiThread
  public ForgetPswActivity_ViewBinding(ForgetPswActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswActivity_ViewBinding(final ForgetPswActivity target, View source) {
    this.target = target;

    View view;
    target.et_search_phone = Utils.findRequiredViewAsType(source, R.id.et_search_phone, "field 'et_search_phone'", EditText.class);
    target.et_verify_code = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'et_verify_code'", TextView.class);
    // tv_request_code is both a field and a click target, so it is found once, then cast for the
    // field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.tv_request_code, "field 'tv_request_code' and method 'clickVerifyCode'");
    target.tv_request_code = Utils.castView(view, R.id.tv_request_code, "field 'tv_request_code'", TextView.class);
    view2131689672 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVerifyCode();
      }
    });
    target.et_forget_pwd = Utils.findRequiredViewAsType(source, R.id.et_forget_pwd, "field 'et_forget_pwd'", EditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_show_hide_psw, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.rl_showPsw, "method 'clickShowPsw'");
    view2131689722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShowPsw();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset_btn, "method 'updatePsw'");
    view2131689724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updatePsw();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPswActivity target = this.target;
    // A second call finds the target already cleared and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_search_phone = null;
    target.et_verify_code = null;
    target.tv_request_code = null;
    target.et_forget_pwd = null;
    target.checkBox = null;

    view2131689672.setOnClickListener(null);
    view2131689672 = null;
    view2131689722.setOnClickListener(null);
    view2131689722 = null;
    view2131689724.setOnClickListener(null);
    view2131689724 = null;
  }
}
