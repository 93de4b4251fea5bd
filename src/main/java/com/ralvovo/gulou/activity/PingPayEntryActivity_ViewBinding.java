/*
 * Binds PingPayEntryActivity's views and wires the finish button to finishOnClick through a
 * debouncing listener, which drops repeated taps that arrive before the first is handled. The
 * button view is kept in its own field so that unbind can remove that listener. unbind then clears
 * the fields and throws if the bindings were already cleared.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class PingPayEntryActivity_ViewBinding implements Unbinder {
  private PingPayEntryActivity target;

  private View view2131689852;

  @UiThread
  public PingPayEntryActivity_ViewBinding(PingPayEntryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PingPayEntryActivity_ViewBinding(final PingPayEntryActivity target, View source) {
    this.target = target;

    View view;
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_pay_result, "field 'tvResult'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_pay_hint, "field 'tvHint'", TextView.class);
    target.ivPayResult = Utils.findRequiredViewAsType(source, R.id.iv_pay_result, "field 'ivPayResult'", ImageView.class);
    // findRequiredView throws if the button is missing, and the message names both the field and
    // the click method bound to it.
    view = Utils.findRequiredView(source, R.id.btn_pay_finish, "field 'btnPayFinish' and method 'finishOnClick'");
    target.btnPayFinish = Utils.castView(view, R.id.btn_pay_finish, "field 'btnPayFinish'", Button.class);
    view2131689852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PingPayEntryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvResult = null;
    target.tvHint = null;
    target.ivPayResult = null;
    target.btnPayFinish = null;

    view2131689852.setOnClickListener(null);
    view2131689852 = null;
  }
}
