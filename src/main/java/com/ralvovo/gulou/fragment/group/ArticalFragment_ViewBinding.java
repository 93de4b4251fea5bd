/*
 * Assigns ArticalFragment's recyclerView and tvDelete fields from views found by id in the
 * inflated layout, and sets both back to null on unbind.
 */
package com.ralvovo.gulou.fragment.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class ArticalFragment_ViewBinding implements Unbinder {
  private ArticalFragment target;

  @UiThread
  public ArticalFragment_ViewBinding(ArticalFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if the id is absent or the view has
    // another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_artical, "field 'recyclerView'", RecyclerView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.item_delet, "field 'tvDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticalFragment target = this.target;
    // target is nulled after the check, so a second unbind call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvDelete = null;
  }
}
