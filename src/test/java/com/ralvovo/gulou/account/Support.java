package com.ralvovo.gulou.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvovo.gulou.TestSupport;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the account tests share besides TestSupport: waiting for the API's answers, taps, started screens. */
final class Support extends TestSupport {
    private Support() {}

    /** A tap, then the time a person takes before the next one (the app drops taps within a second). */
    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        waitFor(what, 200, done);
    }

    /** The shown content of a PreferenceRightDetailView row. */
    static String content(Activity a, int id) {
        return ((PreferenceRightDetailView) a.findViewById(id)).getContent();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean opened(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && screen.getName().equals(next.getComponent().getClassName());
    }
}
