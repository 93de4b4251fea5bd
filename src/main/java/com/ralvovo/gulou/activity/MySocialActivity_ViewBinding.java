/*
 * Binds MySocialActivity's pager field to the ViewPager with id social_viewpager and clears it on
 * unbind. The view is looked up in a source view, which the one-argument constructor takes from
 * the activity window's decor view.
 */
package com.ralvovo.gulou.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvovo.gulou.R;

public class MySocialActivity_ViewBinding implements Unbinder {
    private MySocialActivity target;

    @UiThread
    public MySocialActivity_ViewBinding(MySocialActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MySocialActivity_ViewBinding(MySocialActivity target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.social_viewpager, "field 'pager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MySocialActivity target = this.target;
        // unbind nulls target, so a second call throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
    }
}
