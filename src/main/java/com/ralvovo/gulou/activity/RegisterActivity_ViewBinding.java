/*
 * Attaches RegisterActivity's views and click handlers. The constructor looks up each required id
 * under a root view, assigns the activity's fields and gives four views listeners that call
 * clickRegister, clickVerifyCode, clickShowPsw and toInfo. Those four views are kept in fields so
 * that unbind can remove their listeners. unbind then nulls the activity's fields and works only
 * once.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View view2131689672;

  private View view2131689870;

  private View view2131689722;

  private View view2131689871;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the activity's decor view as the root, so the layout must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the registerBtn field and the click listener. The description string
    // names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.tv_register_btn, "field 'registerBtn' and method 'clickRegister'");
    target.registerBtn = Utils.castView(view, R.id.tv_register_btn, "field 'registerBtn'", TextView.class);
    view2131689870 = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted reset runs, so a quick
    // double tap calls clickRegister once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRegister();
      }
    });
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'etPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_request_code, "field 'tvCode' and method 'clickVerifyCode'");
    target.tvCode = Utils.castView(view, R.id.tv_request_code, "field 'tvCode'", TextView.class);
    view2131689672 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVerifyCode();
      }
    });
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_show_hide_psw, "field 'checkBox'", CheckBox.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_register_pwd, "field 'etPwd'", EditText.class);
    target.tvAnnouncement = Utils.findRequiredViewAsType(source, R.id.tv_announcement, "field 'tvAnnouncement'", TextView.class);
    // The rl_showPsw row only gets a click listener and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.rl_showPsw, "method 'clickShowPsw'");
    view2131689722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShowPsw();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_xieyi, "method 'toInfo'");
    view2131689871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // The null target marks an earlier unbind, so a second call fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerBtn = null;
    target.etPhone = null;
    target.tvCode = null;
    target.checkBox = null;
    target.etVerifyCode = null;
    target.etPwd = null;
    target.tvAnnouncement = null;

    // Each anonymous listener captures target, so clearing the listeners stops the views from
    // keeping the activity reachable.
    view2131689870.setOnClickListener(null);
    view2131689870 = null;
    view2131689672.setOnClickListener(null);
    view2131689672 = null;
    view2131689722.setOnClickListener(null);
    view2131689722 = null;
    view2131689871.setOnClickListener(null);
    view2131689871 = null;
  }
}
