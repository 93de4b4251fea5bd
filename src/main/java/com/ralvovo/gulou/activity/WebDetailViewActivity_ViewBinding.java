/*
 * Binds WebDetailViewActivity's web view by finding it by id and storing it in the webview field.
 * unbind clears the field and can run only once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class WebDetailViewActivity_ViewBinding implements Unbinder {
  private WebDetailViewActivity target;

  @UiThread
  public WebDetailViewActivity_ViewBinding(WebDetailViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebDetailViewActivity_ViewBinding(WebDetailViewActivity target, View source) {
    this.target = target;

    // The webview field is taken from the view with id socialfrag, and the lookup fails if that
    // view is missing or is not a WebView.
    target.webview = Utils.findRequiredViewAsType(source, R.id.socialfrag, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebDetailViewActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
