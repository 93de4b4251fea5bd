/*
 * Connects a DocFeedBackActivity to its views. The constructor finds the content EditText and the
 * rating bar by id and stores them in the activity's fields. It also keeps the send button and
 * forwards its clicks to target.sendmsg(). unbind() undoes this once, clearing the fields and the
 * button's listener.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class DocFeedBackActivity_ViewBinding implements Unbinder {
  private DocFeedBackActivity target;

  private View btnSendMsg;

  @UiThread
  public DocFeedBackActivity_ViewBinding(DocFeedBackActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocFeedBackActivity_ViewBinding(final DocFeedBackActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content_et, "field 'content'", EditText.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar1, "field 'ratingBar'", RatingBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_sendMsg, "method 'sendmsg'");
    btnSendMsg = view;
    // Clicks go through ButterKnife's debouncing listener, which suppresses rapid repeated clicks
    // before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendmsg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DocFeedBackActivity target = this.target;
    // The target field doubles as the bound flag: it is nulled first, so a second unbind throws
    // instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.ratingBar = null;

    // Removing the listener drops the button's reference back to the activity through the
    // anonymous listener.
    btnSendMsg.setOnClickListener(null);
    btnSendMsg = null;
  }
}
