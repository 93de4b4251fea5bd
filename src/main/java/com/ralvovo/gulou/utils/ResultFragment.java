package com.ralvovo.gulou.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A view-less fragment that starts one activity for a result on behalf of a helper (camera,
 * album), hands the result to the helper's callback and removes itself.
 */
public class ResultFragment extends Fragment {
    /** Gets the started activity's result. */
    public interface Callback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /** Starts the activity from the fragment (fragment.startActivityForResult or a library's starter). */
    public interface Starter {
        void start(Fragment fragment, int requestCode);
    }

    private Starter starter;
    private int requestCode;
    private Callback callback;

    /** Starts intent from activity (a FragmentActivity) and reports its result to callback. */
    public static void start(FragmentActivity activity, final Intent intent, int requestCode, Callback callback) {
        start(activity, new Starter() {
            @Override
            public void start(Fragment fragment, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        }, requestCode, callback);
    }

    /** Lets starter start an activity from a new fragment of activity; its result goes to callback. */
    public static void start(FragmentActivity activity, Starter starter, int requestCode, Callback callback) {
        ResultFragment f = new ResultFragment();
        f.starter = starter;
        f.requestCode = requestCode;
        f.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(f, "result" + requestCode).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (starter == null) {
            // rebuilt by the system after the helper is gone: nothing to report to
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        starter.start(this, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (callback != null) callback.onResult(requestCode, resultCode, data);
    }
}
