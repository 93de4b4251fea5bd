/*
 * Binds UserInforActivity's five profile rows by looking up each view id in a source view and
 * storing the result in the matching field. unbind reverses this by nulling the fields, and works
 * only once per binding.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class UserInforActivity_ViewBinding implements Unbinder {
  private UserInforActivity target;

  @UiThread
  public UserInforActivity_ViewBinding(UserInforActivity target) {
    // Uses the window's decor view as the search root, so a lookup can reach any view in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInforActivity_ViewBinding(UserInforActivity target, View source) {
    this.target = target;

    // Each lookup is required and typed: a missing view, or one that is not a
    // PreferenceRightDetailView, raises an error that names the field.
    target.tvUserImg = Utils.findRequiredViewAsType(source, R.id.tv_user_img, "field 'tvUserImg'", PreferenceRightDetailView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", PreferenceRightDetailView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", PreferenceRightDetailView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", PreferenceRightDetailView.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", PreferenceRightDetailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInforActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.tvUserImg = null;
    target.tvNickName = null;
    target.tvGender = null;
    target.tvBirthday = null;
    target.tvSign = null;
  }
}
