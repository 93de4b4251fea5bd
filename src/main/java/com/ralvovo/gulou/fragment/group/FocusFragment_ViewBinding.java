/*
 * Binds FocusFragment's webview field to the WebView with id treatfrag inside a given view, and
 * clears that field on unbind.
 */
package com.ralvovo.gulou.fragment.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class FocusFragment_ViewBinding implements Unbinder {
  private FocusFragment target;

  @UiThread
  public FocusFragment_ViewBinding(FocusFragment target, View source) {
    this.target = target;

    // Throws if treatfrag is missing or is not a WebView.
    target.webview = Utils.findRequiredViewAsType(source, R.id.treatfrag, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FocusFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
