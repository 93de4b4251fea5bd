package com.ralvovo.gulou.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowToast;

import butterknife.internal.DebouncingOnClickListener;
import standin.HospitalApi;

/** What the account tests share: waiting for the API's answers, a logged-in user, started screens. */
final class Support {
    private Support() {}

    /** The servers up and seeded afresh; ButterKnife's shared click debounce released. */
    static void start() throws Exception {
        StandIns.start();
        HospitalApi.reset();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** A tap, then the time a person takes before the next one (the app drops taps within a second). */
    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until done says so, the network answering on its threads. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** The answer of a phone/password login through the app's client. */
    static BaseBean<String> loginAnswer(String phone, String password) throws Exception {
        final Object[] got = new Object[1];
        JDHttpClient.getInstance().requestLogin(app(), phone, password, app().getPackageName(),
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        got[0] = result;
                    }
                });
        waitFor("login answer", () -> got[0] != null);
        @SuppressWarnings("unchecked") BaseBean<String> answer = (BaseBean<String>) got[0];
        return answer;
    }

    /** Logs a seeded user in, as LoginActivity does. */
    static UserBean login(String phone, String password) throws Exception {
        UserBean user = JSON.parseObject(loginAnswer(phone, password).getData(), UserBean.class);
        app().userManager.resetUser(user);
        return user;
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean opened(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && screen.getName().equals(next.getComponent().getClassName());
    }
}
