/*
 * Binds the list and its pull-to-refresh container of an AttentDoctorListActivity and clears them
 * again; each lookup names its field, so a missing or mistyped view fails with that name.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class AttentDoctorListActivity_ViewBinding implements Unbinder {
  private AttentDoctorListActivity target;

  @UiThread
  public AttentDoctorListActivity_ViewBinding(AttentDoctorListActivity target) {
    // Uses the decor view, so binding must follow setContentView, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttentDoctorListActivity_ViewBinding(AttentDoctorListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.attendDoc_rv, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attendDoc_sl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttentDoctorListActivity target = this.target;
    // Guards against unbinding twice; the target reference is dropped before its fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
