/*
 * Connects MeFragment's annotated fields to the views of its inflated layout and releases them
 * later. The constructor, reached through ButterKnife.bind(fragment, view), looks up each id in
 * the source view and assigns it, cast to the declared type, to the matching field. unbind clears
 * those fields again and can succeed only once per binding.
 */
package com.ralvovo.gulou.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private MeFragment target;

  @UiThread
  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field (the quoted text) when the id is
    // absent from the layout or the view is not of the given class. A layout change that drops any
    // of these ids therefore breaks binding at once.
    target.panelUserInfo = Utils.findRequiredViewAsType(source, R.id.panel_user_info, "field 'panelUserInfo'", RelativeLayout.class);
    target.currentHos = Utils.findRequiredViewAsType(source, R.id.tv_current_hospital, "field 'currentHos'", PreferenceRightDetailView.class);
    target.currentPhase = Utils.findRequiredViewAsType(source, R.id.tv_current_status, "field 'currentPhase'", PreferenceRightDetailView.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.tv_my_notification, "field 'notification'", PreferenceRightDetailView.class);
    target.settings = Utils.findRequiredViewAsType(source, R.id.item_my_settings, "field 'settings'", PreferenceRightDetailView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.item_my_share, "field 'share'", PreferenceRightDetailView.class);
    target.luntan = Utils.findRequiredViewAsType(source, R.id.tv_my_luntan, "field 'luntan'", PreferenceRightDetailView.class);
    target.llZljl = Utils.findRequiredViewAsType(source, R.id.my_zljl, "field 'llZljl'", LinearLayout.class);
    target.llyuyue = Utils.findRequiredViewAsType(source, R.id.my_yuyue, "field 'llyuyue'", LinearLayout.class);
    target.llconsult = Utils.findRequiredViewAsType(source, R.id.my_consult, "field 'llconsult'", LinearLayout.class);
    target.llCollection = Utils.findRequiredViewAsType(source, R.id.my_collection, "field 'llCollection'", LinearLayout.class);
    target.tvFocus = Utils.findRequiredViewAsType(source, R.id.tv_my_focus, "field 'tvFocus'", PreferenceRightDetailView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvFocusCount = Utils.findRequiredViewAsType(source, R.id.tv_focus_count, "field 'tvFocusCount'", TextView.class);
    target.tvFansCount = Utils.findRequiredViewAsType(source, R.id.tv_fans_count, "field 'tvFansCount'", TextView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", TextView.class);
    target.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivUserHead'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so any later unbind call fails at the check above.
    this.target = null;

    // Nulling every view field lets the fragment drop its references to the old view tree. Any use
    // of these fields after this point fails with NullPointerException.
    target.panelUserInfo = null;
    target.currentHos = null;
    target.currentPhase = null;
    target.notification = null;
    target.settings = null;
    target.share = null;
    target.luntan = null;
    target.llZljl = null;
    target.llyuyue = null;
    target.llconsult = null;
    target.llCollection = null;
    target.tvFocus = null;
    target.tvPhone = null;
    target.tvFocusCount = null;
    target.tvFansCount = null;
    target.tvNickName = null;
    target.tvGender = null;
    target.ivUserHead = null;
  }
}
