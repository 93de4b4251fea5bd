/*
 * Binds DynamicFragment's dynamicLv field to the FanrRefreshListView with id listview inside a
 * given view, and clears that field on unbind.
 */
package com.ralvovo.gulou.fragment.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.FanrRefreshListView;

public class DynamicFragment_ViewBinding implements Unbinder {
  private DynamicFragment target;

  @UiThread
  public DynamicFragment_ViewBinding(DynamicFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a FanrRefreshListView.
    target.dynamicLv = Utils.findRequiredViewAsType(source, R.id.listview, "field 'dynamicLv'", FanrRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dynamicLv = null;
  }
}
