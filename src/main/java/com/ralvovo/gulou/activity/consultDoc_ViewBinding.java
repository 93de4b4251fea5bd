/*
 * Wires consultDoc's annotated fields and its quickask handler to views found under a source view,
 * and clears them again in unbind. The one-argument constructor uses the activity window's decor
 * view as the source. Each lookup is required and typed, so a missing id or a wrong view class
 * fails while binding. Clicks reach quickask through a DebouncingOnClickListener, which ignores
 * rapid repeat taps.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class consultDoc_ViewBinding implements Unbinder {
  private consultDoc target;

  /**
   * Holds the clicked view so unbind can remove its listener after the target is cleared.
   */
  private View viewInmicom;

  @UiThread
  public consultDoc_ViewBinding(consultDoc target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public consultDoc_ViewBinding(final consultDoc target, View source) {
    this.target = target;

    View view;
    target.dochead = Utils.findRequiredViewAsType(source, R.id.iv_doctor_hd, "field 'dochead'", ImageView.class);
    target.docname = Utils.findRequiredViewAsType(source, R.id.tv_doctor_n, "field 'docname'", TextView.class);
    target.docRole = Utils.findRequiredViewAsType(source, R.id.tv_doctor_d, "field 'docRole'", TextView.class);
    target.dochos = Utils.findRequiredViewAsType(source, R.id.tv_doctor_h, "field 'dochos'", TextView.class);
    target.docmaster = Utils.findRequiredViewAsType(source, R.id.tv_doctor_m, "field 'docmaster'", TextView.class);
    target.price_tv = Utils.findRequiredViewAsType(source, R.id.yan, "field 'price_tv'", TextView.class);
    target.docDesc = Utils.findRequiredViewAsType(source, R.id.tv_docdesc, "field 'docDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.inmicom, "method 'quickask'");
    viewInmicom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quickask();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    consultDoc target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dochead = null;
    target.docname = null;
    target.docRole = null;
    target.dochos = null;
    target.docmaster = null;
    target.price_tv = null;
    target.docDesc = null;

    // Removing the listener drops the inner class's reference to the activity.
    viewInmicom.setOnClickListener(null);
    viewInmicom = null;
  }
}
