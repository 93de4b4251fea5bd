package com.ralvovo.gulou.consult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.StandIns;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.HospitalApi;

/** What the consult and payment tests share: the servers, a logged-in user, waiting for answers. */
final class ConsultSupport {
    private ConsultSupport() {}

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Fresh servers and the seeded user 1001 (visit card GL2026001, 200.00 on it) logged in. */
    static void startLoggedIn() throws Exception {
        // ButterKnife blocks every bound click until the main looper runs once after a click; a test
        // that ended right after one leaves it blocked, so open it again.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        StandIns.start();
        HospitalApi.reset();
        final Object[] got = new Object[1];
        JDHttpClient.getInstance().requestLogin(app(), "13800000001", "123456", app().getPackageName(),
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        got[0] = result;
                    }
                });
        waitFor("login", () -> got[0] != null);
        @SuppressWarnings("unchecked") BaseBean<String> answer = (BaseBean<String>) got[0];
        app().userManager.resetUser(JSON.parseObject(answer.getData(), UserBean.class));
    }

    /** Runs the main looper (and its clock) until done says so, the network answering on its threads. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + " (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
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
