/*
 * Ties ShareActivity's QR image field and its four share click handlers to the layout. The
 * constructor finds each id in the source view and assigns qrIv. It gives the qq, qqzone, wechat
 * and wechat_cycle views debouncing listeners that call qqClick, qqZoneClick, wechatClick and
 * wechatCycleClick. Each of those views is kept in a field so unbind can remove its listener
 * later. unbind clears qrIv, detaches the four listeners and refuses any second call.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  private View qqView;

  private View qqZoneView;

  private View wechatView;

  private View wechatCycleView;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    target.qrIv = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'qrIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.qq, "method 'qqClick'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.qqzone, "method 'qqZoneClick'");
    qqZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqZoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat, "method 'wechatClick'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat_cycle, "method 'wechatCycleClick'");
    wechatCycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechatCycleClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // Nulling target right after this check is what makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrIv = null;

    qqView.setOnClickListener(null);
    qqView = null;
    qqZoneView.setOnClickListener(null);
    qqZoneView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    wechatCycleView.setOnClickListener(null);
    wechatCycleView = null;
  }
}
