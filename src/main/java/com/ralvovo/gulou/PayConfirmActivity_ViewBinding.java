/*
 * Binds PayConfirmActivity's annotated view fields and its submit-button click to views in the
 * layout, and clears them again on unbind. The one-argument constructor searches the window's
 * decor view, so it needs the content view set first, as onCreate does before binding. The submit
 * click goes through a debouncing listener into payMoney. Calling unbind twice throws.
 */
package com.ralvovo.gulou;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class PayConfirmActivity_ViewBinding implements Unbinder {
  private PayConfirmActivity target;

  private View viewBtnSubmit;

  @UiThread
  public PayConfirmActivity_ViewBinding(PayConfirmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayConfirmActivity_ViewBinding(final PayConfirmActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'tvMoney'", TextView.class);
    target.tvReservationStatus = Utils.findRequiredViewAsType(source, R.id.tv_reservation_status, "field 'tvReservationStatus'", TextView.class);
    target.itemDoctor = Utils.findRequiredViewAsType(source, R.id.item_reservation_doctor, "field 'itemDoctor'", PreferenceRightDetailView.class);
    target.itemCategory = Utils.findRequiredViewAsType(source, R.id.item_reservation_category, "field 'itemCategory'", PreferenceRightDetailView.class);
    target.itemTime = Utils.findRequiredViewAsType(source, R.id.item_reservation_time, "field 'itemTime'", PreferenceRightDetailView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'payMoney'");
    // The button is kept so unbind can remove its listener.
    viewBtnSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payMoney();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayConfirmActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMoney = null;
    target.tvReservationStatus = null;
    target.itemDoctor = null;
    target.itemCategory = null;
    target.itemTime = null;

    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
  }
}
