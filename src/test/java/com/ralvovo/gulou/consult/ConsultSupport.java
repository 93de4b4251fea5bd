package com.ralvovo.gulou.consult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvovo.gulou.TestSupport;

import java.util.concurrent.Callable;

/** What the consult and payment tests share besides TestSupport: the logged-in user, started screens. */
final class ConsultSupport extends TestSupport {
    private ConsultSupport() {}

    /** Fresh servers and the seeded user 1001 (visit card GL2026001, 200.00 on it) logged in. */
    static void startLoggedIn() throws Exception {
        start();
        login("13800000001", "123456");
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        waitFor(what, 500, done);
    }

    /** The next screen the activity started (taken off its list), or null. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts screen and returns that intent. */
    static Intent waitStarted(final Activity activity, final Class<?> screen) throws Exception {
        final Intent[] got = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i = shadowOf(activity).peekNextStartedActivity();
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                got[0] = shadowOf(activity).getNextStartedActivity();
                return true;
            }
            if (i != null) shadowOf(activity).getNextStartedActivity();
            return false;
        });
        return got[0];
    }
}
