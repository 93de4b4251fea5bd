/*
 * Finds the activity's views by resource id in a view tree, stores them in the activity's fields,
 * and attaches click listeners that call its cancelReservation and showHistory methods. The
 * constructor does all the binding at once. unbind reverses it by nulling each field and detaching
 * both listeners. unbind may run only once, because a second call finds target already cleared and
 * throws.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class OutReservationDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private OutReservationDetailActivity target;

  /**
   * Holds the btn_cancel view so unbind can remove its listener.
   */
  private View view2131689838;

  /**
   * btn_history has no field on the activity, so this reference is the only way unbind can reach
   * it to remove its listener.
   */
  private View view2131689839;

  @UiThread
  public OutReservationDetailActivity_ViewBinding(OutReservationDetailActivity target) {
    // Uses the window's decor view as the root, so every id below must already be in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutReservationDetailActivity_ViewBinding(final OutReservationDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent, and the quoted text names the field in that
    // error.
    target.tvReservationStatus = Utils.findRequiredViewAsType(source, R.id.tv_reservation_status, "field 'tvReservationStatus'", TextView.class);
    target.panelDoctorArea = Utils.findRequiredView(source, R.id.panel_doctor, "field 'panelDoctorArea'");
    target.tvDoctorName = Utils.findRequiredViewAsType(source, R.id.tv_reservation_doctor, "field 'tvDoctorName'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_reservation_state, "field 'tvState'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_reservation_type, "field 'tvType'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_reservation_date, "field 'tvDate'", TextView.class);
    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.tv_reservation_place, "field 'tvPlace'", TextView.class);
    target.tvTransportation = Utils.findRequiredViewAsType(source, R.id.tv_reservation_transportation, "field 'tvTransportation'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_reservation_money, "field 'tvMoney'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_reservation_balance, "field 'tvBalance'", TextView.class);
    target.panelBalance = Utils.findRequiredView(source, R.id.panel_balance, "field 'panelBalance'");
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'cancelReservation'");
    // The view found once is both cast to Button for the field and reused below for the listener.
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view2131689838 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls cancelReservation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelReservation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_history, "method 'showHistory'");
    view2131689839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHistory();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OutReservationDetailActivity target = this.target;
    // A repeated unbind fails here instead of nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvReservationStatus = null;
    target.panelDoctorArea = null;
    target.tvDoctorName = null;
    target.tvState = null;
    target.tvType = null;
    target.tvDate = null;
    target.tvPlace = null;
    target.tvTransportation = null;
    target.tvMoney = null;
    target.tvBalance = null;
    target.panelBalance = null;
    target.btnCancel = null;

    // Detaching the listeners releases the anonymous classes' hold on target, so the views stop
    // referencing the activity.
    view2131689838.setOnClickListener(null);
    view2131689838 = null;
    view2131689839.setOnClickListener(null);
    view2131689839 = null;
  }
}
