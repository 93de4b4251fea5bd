/*
 * Binds MyCaseActivity's nine PreferenceRightDetailView rows and two panel views to views found by
 * id under a root view, and clears those eleven fields in unbind(). Each lookup is required, so a
 * layout missing any id, or holding the wrong type for a typed field, fails at construction. A
 * binding can be released once; a second unbind() throws.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class MyCaseActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), which marks the binding as released.
   */
  private MyCaseActivity target;

  @UiThread
  public MyCaseActivity_ViewBinding(MyCaseActivity target) {
    // Defaults the search root to the window's decor view, which holds the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCaseActivity_ViewBinding(MyCaseActivity target, View source) {
    this.target = target;

    // The quoted field name appears only in the error raised when the id is absent or the view is
    // not a PreferenceRightDetailView.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", PreferenceRightDetailView.class);
    target.itemZhusu = Utils.findRequiredViewAsType(source, R.id.item_zhusu, "field 'itemZhusu'", PreferenceRightDetailView.class);
    target.itemMedicalHistory = Utils.findRequiredViewAsType(source, R.id.item_medical_history, "field 'itemMedicalHistory'", PreferenceRightDetailView.class);
    target.itemInterMarriage = Utils.findRequiredViewAsType(source, R.id.item_intermarriage, "field 'itemInterMarriage'", PreferenceRightDetailView.class);
    target.itemExistChildren = Utils.findRequiredViewAsType(source, R.id.item_exist_children, "field 'itemExistChildren'", PreferenceRightDetailView.class);
    target.itemAdoptedChildren = Utils.findRequiredViewAsType(source, R.id.item_adopted_children, "field 'itemAdoptedChildren'", PreferenceRightDetailView.class);
    target.itemEndTime = Utils.findRequiredViewAsType(source, R.id.item_end_time, "field 'itemEndTime'", PreferenceRightDetailView.class);
    target.itemMenarche = Utils.findRequiredViewAsType(source, R.id.item_menarche, "field 'itemMenarche'", PreferenceRightDetailView.class);
    target.itemMenstrualCycle = Utils.findRequiredViewAsType(source, R.id.item_menstrual_cycle, "field 'itemMenstrualCycle'", PreferenceRightDetailView.class);
    // Panels are untyped View lookups, so no cast can fail for them, only a missing id.
    target.panel_husband_area = Utils.findRequiredView(source, R.id.panel_husband_area, "field 'panel_husband_area'");
    target.panel_wife_area = Utils.findRequiredView(source, R.id.panel_wife_area, "field 'panel_wife_area'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCaseActivity target = this.target;
    // Guards against releasing twice; the fields are only nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.itemZhusu = null;
    target.itemMedicalHistory = null;
    target.itemInterMarriage = null;
    target.itemExistChildren = null;
    target.itemAdoptedChildren = null;
    target.itemEndTime = null;
    target.itemMenarche = null;
    target.itemMenstrualCycle = null;
    target.panel_husband_area = null;
    target.panel_wife_area = null;
  }
}
