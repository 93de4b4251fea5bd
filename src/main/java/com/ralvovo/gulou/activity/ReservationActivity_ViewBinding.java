/*
 * Attaches ReservationActivity's views. The constructor looks up eleven views under a root view
 * and assigns them to the activity: five PreferenceRightDetailView items, two RelativeLayout items
 * and four CheckBoxes. Only btn_submit gets a click listener, which calls submit(). The submit
 * view is kept in a field so that unbind can remove its listener before nulling the activity's
 * fields. unbind works only once.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class ReservationActivity_ViewBinding implements Unbinder {
  private ReservationActivity target;

  private View view2131689848;

  @UiThread
  public ReservationActivity_ViewBinding(ReservationActivity target) {
    // Defaults the root to the activity's decor view, so the layout must be set before binding or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReservationActivity_ViewBinding(final ReservationActivity target, View source) {
    this.target = target;

    View view;
    // A view with the id but of a different type fails the typed lookup rather than being
    // assigned.
    target.itemDoctor = Utils.findRequiredViewAsType(source, R.id.item_reservation_doctor, "field 'itemDoctor'", PreferenceRightDetailView.class);
    target.itemReservationType = Utils.findRequiredViewAsType(source, R.id.item_reservation_type, "field 'itemReservationType'", PreferenceRightDetailView.class);
    target.itemReservationDepartment = Utils.findRequiredViewAsType(source, R.id.item_reservation_department, "field 'itemReservationDepartment'", RelativeLayout.class);
    target.itemReservationCategory = Utils.findRequiredViewAsType(source, R.id.item_reservation_category, "field 'itemReservationCategory'", RelativeLayout.class);
    target.itemReservationTime = Utils.findRequiredViewAsType(source, R.id.item_reservation_time, "field 'itemReservationTime'", PreferenceRightDetailView.class);
    target.itemReservationProgram = Utils.findRequiredViewAsType(source, R.id.item_reservation_program, "field 'itemReservationProgram'", PreferenceRightDetailView.class);
    target.itemReservationHospital = Utils.findRequiredViewAsType(source, R.id.item_reservation_hospital, "field 'itemReservationHospital'", PreferenceRightDetailView.class);
    // The four CheckBoxes are only assigned here. Any link between them, such as one sex being
    // chosen at a time, is up to the activity.
    target.cbMale = Utils.findRequiredViewAsType(source, R.id.cb_sex_male, "field 'cbMale'", CheckBox.class);
    target.cbFemale = Utils.findRequiredViewAsType(source, R.id.cb_sex_female, "field 'cbFemale'", CheckBox.class);
    target.cbNormal = Utils.findRequiredViewAsType(source, R.id.cb_normal, "field 'cbNormal'", CheckBox.class);
    target.cbInnormal = Utils.findRequiredViewAsType(source, R.id.cb_innormal, "field 'cbInnormal'", CheckBox.class);
    // btn_submit is not stored on the activity; view2131689848 holds it only so that unbind can
    // clear its listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    view2131689848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReservationActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemDoctor = null;
    target.itemReservationType = null;
    target.itemReservationDepartment = null;
    target.itemReservationCategory = null;
    target.itemReservationTime = null;
    target.itemReservationProgram = null;
    target.itemReservationHospital = null;
    target.cbMale = null;
    target.cbFemale = null;
    target.cbNormal = null;
    target.cbInnormal = null;

    // The listener captures target, so removing it stops the button from keeping the activity
    // reachable.
    view2131689848.setOnClickListener(null);
    view2131689848 = null;
  }
}
