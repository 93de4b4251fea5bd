/*
 * Fills InforInputActivity's inputEt from the source view, which by default is the activity's
 * window decor view, and clears it again in unbind. The view must exist and be an EditText, and
 * unbind throws if it is called a second time.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class InforInputActivity_ViewBinding implements Unbinder {
  private InforInputActivity target;

  @UiThread
  public InforInputActivity_ViewBinding(InforInputActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InforInputActivity_ViewBinding(InforInputActivity target, View source) {
    this.target = target;

    target.inputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'inputEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InforInputActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEt = null;
  }
}
