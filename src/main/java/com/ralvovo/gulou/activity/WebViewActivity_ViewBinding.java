/*
 * Binds WebViewActivity's single web view field from the window's view tree and clears it on
 * unbind. The one-argument constructor needs the content view already set.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

/** Butter Knife binding for WebViewActivity (written like the generated ones): finds its views by id. */
public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // The web view must carry the webview_page id; if it is missing or of another type, binding
    // throws rather than leaving the field null.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview_page, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
