/*
 * Looks up eight form views by id, assigns them to ConsulationFragment's fields and routes
 * btn_submit clicks to its submit method. unbind reverses both steps. Construction and unbind must
 * pair up, because the fragment stays referenced until unbind and a second unbind throws.
 */
package com.ralvovo.gulou.fragment.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

/**
 * Binds ConsulationFragment's form views (@BindView) and its submit click (@OnClick btn_submit)
 * in the fragment's view.
 */
public class ConsulationFragment_ViewBinding implements Unbinder {
  private ConsulationFragment target;

  /**
   * Kept only so unbind can remove the click listener, which holds the fragment through the
   * anonymous class.
   */
  private View viewSubmit;

  @UiThread
  public ConsulationFragment_ViewBinding(final ConsulationFragment target, View source) {
    this.target = target;

    View view;
    target.askAge = Utils.findRequiredViewAsType(source, R.id.ask_age, "field 'askAge'", EditText.class);
    target.etPatname = Utils.findRequiredViewAsType(source, R.id.et_patname, "field 'etPatname'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    // The view with id checkBox is looked up as a TextView, so any TextView subclass at that id
    // passes the type check.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", TextView.class);
    target.tvConsult = Utils.findRequiredViewAsType(source, R.id.tv_consult, "field 'tvConsult'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.tvDocTitle = Utils.findRequiredViewAsType(source, R.id.tv_docTitle, "field 'tvDocTitle'", TextView.class);
    target.voice_bt = Utils.findRequiredViewAsType(source, R.id.voice, "field 'voice_bt'", Button.class);
    // The "method 'submit'" text appears in the error if btn_submit is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    viewSubmit = view;
    // Butter Knife's debouncing listener ignores a second click that arrives before it re-enables
    // itself on the main thread, so a fast double tap calls submit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsulationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.askAge = null;
    target.etPatname = null;
    target.etContent = null;
    target.checkBox = null;
    target.tvConsult = null;
    target.gridView = null;
    target.tvDocTitle = null;
    target.voice_bt = null;

    // The listener is detached before the reference is dropped, so clicks after unbind no longer
    // reach the released fragment.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
