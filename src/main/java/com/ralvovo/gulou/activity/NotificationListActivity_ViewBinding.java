/*
 * Fills NotificationListActivity's five view fields from the view tree: the list, the swipe
 * layout, the edit panel and its read and delete actions. unbind clears all five. The one-argument
 * constructor roots the lookup at the window's decor view, so the content view must already be
 * set. Each binding object can be unbound once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

/** Butter Knife binding for NotificationListActivity (written like the generated ones): finds its views by id. */
public class NotificationListActivity_ViewBinding implements Unbinder {
  private NotificationListActivity target;

  @UiThread
  public NotificationListActivity_ViewBinding(NotificationListActivity target) {
    // This works only after setContentView; before that, the required views cannot be found and
    // binding throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationListActivity_ViewBinding(NotificationListActivity target, View source) {
    this.target = target;

    target.notification_rv = Utils.findRequiredViewAsType(source, R.id.rv_notification, "field 'notification_rv'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // The edit panel and its two action texts are required views too, so the layout must carry all
    // five ids or binding fails.
    target.editPannel = Utils.findRequiredViewAsType(source, R.id.edit_pannel, "field 'editPannel'", LinearLayout.class);
    target.itemRead = Utils.findRequiredViewAsType(source, R.id.item_read, "field 'itemRead'", TextView.class);
    target.itemDelet = Utils.findRequiredViewAsType(source, R.id.item_delet, "field 'itemDelet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationListActivity target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notification_rv = null;
    target.mSwipeRefreshLayout = null;
    target.editPannel = null;
    target.itemRead = null;
    target.itemDelet = null;
  }
}
