/*
 * Looks up the four detail rows of BindHospitalActivity by id in the given view and assigns them
 * to its fields. findRequiredViewAsType fails when a view is missing or has the wrong type. The
 * one-argument constructor binds against the window's decor view. unbind nulls the fields again
 * and refuses a second call.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

public class BindHospitalActivity_ViewBinding implements Unbinder {
    private BindHospitalActivity target;

    @UiThread
    public BindHospitalActivity_ViewBinding(BindHospitalActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindHospitalActivity_ViewBinding(BindHospitalActivity target, View source) {
        this.target = target;

        target.mhosList = Utils.findRequiredViewAsType(source, R.id.user_hos, "field 'mhosList'", PreferenceRightDetailView.class);
        target.mIdCard = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'mIdCard'", PreferenceRightDetailView.class);
        target.mMedCard = Utils.findRequiredViewAsType(source, R.id.medcard_tv, "field 'mMedCard'", PreferenceRightDetailView.class);
        target.mRealName = Utils.findRequiredViewAsType(source, R.id.realname_tv, "field 'mRealName'", PreferenceRightDetailView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BindHospitalActivity target = this.target;
        // target is cleared before the fields, so a second unbind fails here instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mhosList = null;
        target.mIdCard = null;
        target.mMedCard = null;
        target.mRealName = null;

    }


}
