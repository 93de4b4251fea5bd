/*
 * Connects PaymentSelectionActivity's annotated view fields to the views in its layout. The
 * one-argument constructor uses the window's decor view as the root. The two-argument constructor
 * looks up each id, checks its type and throws when a view is missing, naming the field in the
 * error. unbind sets the fields back to null so they no longer point at the views.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class PaymentSelectionActivity_ViewBinding implements Unbinder {
  private PaymentSelectionActivity target;

  @UiThread
  public PaymentSelectionActivity_ViewBinding(PaymentSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentSelectionActivity_ViewBinding(PaymentSelectionActivity target, View source) {
    this.target = target;

    target.tv_price = Utils.findRequiredViewAsType(source, R.id.take_price, "field 'tv_price'", TextView.class);
    target.tv_detail = Utils.findRequiredViewAsType(source, R.id.iteminfor, "field 'tv_detail'", TextView.class);
    target.tv_sub = Utils.findRequiredViewAsType(source, R.id.tv_pay_btn, "field 'tv_sub'", TextView.class);
    target.rb_alipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'rb_alipay'", RadioButton.class);
    target.rb_weixin = Utils.findRequiredViewAsType(source, R.id.rb_weixin, "field 'rb_weixin'", RadioButton.class);
    target.rl_alypay = Utils.findRequiredViewAsType(source, R.id.rl_alypay, "field 'rl_alypay'", RelativeLayout.class);
    target.rl_wechatpay = Utils.findRequiredViewAsType(source, R.id.rl_wechatpay, "field 'rl_wechatpay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentSelectionActivity target = this.target;
    // Clearing target before the fields makes unbind single-use: a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_price = null;
    target.tv_detail = null;
    target.tv_sub = null;
    target.rb_alipay = null;
    target.rb_weixin = null;
    target.rl_alypay = null;
    target.rl_wechatpay = null;
  }
}
