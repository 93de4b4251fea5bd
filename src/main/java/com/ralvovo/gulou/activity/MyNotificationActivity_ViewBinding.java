/*
 * Fills MyNotificationActivity's swipe layout and recycler view fields from the view tree, and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as the
 * root, so the activity's content must already be set. unbind may be called only once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

/** Butter Knife binding for MyNotificationActivity (written like the generated ones): finds its views by id. */
public class MyNotificationActivity_ViewBinding implements Unbinder {
  private MyNotificationActivity target;

  @UiThread
  public MyNotificationActivity_ViewBinding(MyNotificationActivity target) {
    // Binding before setContentView fails, because the required views are not yet under the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyNotificationActivity_ViewBinding(MyNotificationActivity target, View source) {
    this.target = target;

    // Both ids are required: a missing view or a view of another type makes binding throw instead
    // of leaving the field null.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.notification_rv = Utils.findRequiredViewAsType(source, R.id.rv_notification, "field 'notification_rv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyNotificationActivity target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.notification_rv = null;
  }
}
