/*
 * Connects SettingsActivity's annotated views and click methods to its layout, and undoes that
 * link later. The constructor looks up each id in the source view and stores the check box and the
 * password row on the activity. It then puts debouncing click listeners on the password row, the
 * do-not-disturb panel and the logout button, which call modPwd, setNotify and logout. unbind
 * clears those activity fields, removes the three listeners and drops the kept views.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View itemModPwdView;

  private View panelNotNotifyView;

  private View btnLogoutView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // When no source view is given, lookups run over the whole window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.cbNotNotify = Utils.findRequiredViewAsType(source, R.id.cb_not_notify, "field 'cbNotNotify'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.item_mod_pwd, "field 'itemModPwd' and method 'modPwd'");
    target.itemModPwd = Utils.castView(view, R.id.item_mod_pwd, "field 'itemModPwd'", PreferenceRightDetailView.class);
    itemModPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.panel_not_notify, "method 'setNotify'");
    panelNotNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setNotify();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'logout'");
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // target is nulled right after this check, so a second unbind throws instead of clearing views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbNotNotify = null;
    target.itemModPwd = null;

    itemModPwdView.setOnClickListener(null);
    itemModPwdView = null;
    panelNotNotifyView.setOnClickListener(null);
    panelNotNotifyView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
