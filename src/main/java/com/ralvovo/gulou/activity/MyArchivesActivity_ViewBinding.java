/*
 * Wires MyArchivesActivity's view fields to the views with matching ids under a root view, and
 * later lets them go. Construction fills twelve PreferenceRightDetailView rows and two plain panel
 * views. Every lookup is required, so a layout that lacks an id, or has a view of another type for
 * a typed field, fails here instead of leaving a null field. unbind() sets the same fourteen
 * fields back to null.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class MyArchivesActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind(); a null here is how a second unbind() call is detected.
   */
  private MyArchivesActivity target;

  @UiThread
  public MyArchivesActivity_ViewBinding(MyArchivesActivity target) {
    // With no root given, lookups search the activity window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyArchivesActivity_ViewBinding(MyArchivesActivity target, View source) {
    this.target = target;

    // Each typed lookup finds the id under source and casts it; the quoted field name only labels
    // the error thrown when the view is missing or of the wrong type.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", PreferenceRightDetailView.class);
    target.itemIdCard = Utils.findRequiredViewAsType(source, R.id.item_id_card, "field 'itemIdCard'", PreferenceRightDetailView.class);
    target.itemBirthPlace = Utils.findRequiredViewAsType(source, R.id.item_birthPlace, "field 'itemBirthPlace'", PreferenceRightDetailView.class);
    target.itemInternational = Utils.findRequiredViewAsType(source, R.id.item_international, "field 'itemInternational'", PreferenceRightDetailView.class);
    target.itemNation = Utils.findRequiredViewAsType(source, R.id.item_nation, "field 'itemNation'", PreferenceRightDetailView.class);
    target.itemMarriage = Utils.findRequiredViewAsType(source, R.id.item_marriage, "field 'itemMarriage'", PreferenceRightDetailView.class);
    target.itemProfession = Utils.findRequiredViewAsType(source, R.id.item_profession, "field 'itemProfession'", PreferenceRightDetailView.class);
    target.itemEducation = Utils.findRequiredViewAsType(source, R.id.item_education, "field 'itemEducation'", PreferenceRightDetailView.class);
    // Field and id are named differently here: itemZipCode takes the view whose id is
    // item_postCode.
    target.itemZipCode = Utils.findRequiredViewAsType(source, R.id.item_postCode, "field 'itemZipCode'", PreferenceRightDetailView.class);
    target.itemAddress = Utils.findRequiredViewAsType(source, R.id.item_address, "field 'itemAddress'", PreferenceRightDetailView.class);
    target.itemPhone = Utils.findRequiredViewAsType(source, R.id.item_phone, "field 'itemPhone'", PreferenceRightDetailView.class);
    target.itemTel = Utils.findRequiredViewAsType(source, R.id.item_tel, "field 'itemTel'", PreferenceRightDetailView.class);
    // The two panels are bound as plain View with no type check, so any view carrying these ids
    // qualifies.
    target.panel_husband_area = Utils.findRequiredView(source, R.id.panel_husband_area, "field 'panel_husband_area'");
    target.panel_wife_area = Utils.findRequiredView(source, R.id.panel_wife_area, "field 'panel_wife_area'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyArchivesActivity target = this.target;
    // A binding can be released once; a second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, and the local copy is used for the field resets below.
    this.target = null;

    target.itemName = null;
    target.itemIdCard = null;
    target.itemBirthPlace = null;
    target.itemInternational = null;
    target.itemNation = null;
    target.itemMarriage = null;
    target.itemProfession = null;
    target.itemEducation = null;
    target.itemZipCode = null;
    target.itemAddress = null;
    target.itemPhone = null;
    target.itemTel = null;
    target.panel_husband_area = null;
    target.panel_wife_area = null;
  }
}
