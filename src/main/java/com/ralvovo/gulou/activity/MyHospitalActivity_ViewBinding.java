/*
 * Binds MyHospitalActivity's detail row, title text and bind button to views found by id under a
 * root view, each through a required, type-checked lookup. unbind() nulls the three fields and
 * throws if called a second time.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class MyHospitalActivity_ViewBinding implements Unbinder {
  private MyHospitalActivity target;

  @UiThread
  public MyHospitalActivity_ViewBinding(MyHospitalActivity target) {
    // Uses the window's decor view as the root when none is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHospitalActivity_ViewBinding(MyHospitalActivity target, View source) {
    this.target = target;

    target.item_my_hospital = Utils.findRequiredViewAsType(source, R.id.item_my_hospital, "field 'item_my_hospital'", PreferenceRightDetailView.class);
    // The field name differs from its id tv_my_hospital_title, and the view found must be a
    // TextView.
    target.tvMyHospital = Utils.findRequiredViewAsType(source, R.id.tv_my_hospital_title, "field 'tvMyHospital'", TextView.class);
    target.btnBind = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'btnBind'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHospitalActivity target = this.target;
    // A second release fails here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_my_hospital = null;
    target.tvMyHospital = null;
    target.btnBind = null;
  }
}
