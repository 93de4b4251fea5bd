/*
 * Binds ShopPageActivity's webview field to the WebView with id shoppageweb, and clears it again
 * on unbind. Binding with only the activity searches its window's decor view. A second unbind
 * throws because target is already null.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class ShopPageActivity_ViewBinding implements Unbinder {
  private ShopPageActivity target;

  @UiThread
  public ShopPageActivity_ViewBinding(ShopPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopPageActivity_ViewBinding(ShopPageActivity target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.shoppageweb, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
