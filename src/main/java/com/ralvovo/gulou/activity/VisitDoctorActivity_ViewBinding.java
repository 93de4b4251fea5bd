/*
 * Binds VisitDoctorActivity's list by finding the RecyclerView by id and storing it in visitRv.
 * unbind clears the field and can run only once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class VisitDoctorActivity_ViewBinding implements Unbinder {
  private VisitDoctorActivity target;

  @UiThread
  public VisitDoctorActivity_ViewBinding(VisitDoctorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitDoctorActivity_ViewBinding(VisitDoctorActivity target, View source) {
    this.target = target;

    // Required lookup: a missing view, or one that is not a RecyclerView, raises an error naming
    // the field.
    target.visitRv = Utils.findRequiredViewAsType(source, R.id.visit_recycle, "field 'visitRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitDoctorActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visitRv = null;
  }
}
