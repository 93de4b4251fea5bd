package com.ralvovo.gulou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import butterknife.internal.DebouncingOnClickListener;
import standin.HospitalApi;

/** What the app's screen tests share (each package's helper extends it): servers, a logged-in user, waiting, served pages. */
public class TestSupport {
    protected TestSupport() {}

    /** The servers up and seeded afresh, once the requests of earlier tests have answered (else their screens'
     *  callbacks would run in this test); ButterKnife's shared click debounce released (a test that ended
     *  right after a bound click leaves every bound click blocked). */
    public static void start() throws Exception {
        settle();
        StandIns.start();
        HospitalApi.reset();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until done says so, at most tries times 100 ms, the network
     *  answering on its threads. */
    public static void waitFor(String what, int tries, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** Returns when every request of the app's client has answered and its callback has run on the main
     *  looper, the requests those callbacks made too. */
    public static void settle() throws Exception {
        Field field = JDHttpClient.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(JDHttpClient.getInstance());
        while (true) {
            // the queue is first in, first out: once a task of ours holds every thread, all before them are done
            final CountDownLatch all = new CountDownLatch(pool.getCorePoolSize());
            for (int i = 0; i < pool.getCorePoolSize(); i++) {
                pool.execute(() -> {
                    all.countDown();
                    try {
                        all.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            all.await();
            if (shadowOf(Looper.getMainLooper()).isIdle()) return;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page at url as the stand-in serves it (what the web view would show). */
    public static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The answer of a phone/password login through the app's client. */
    public static BaseBean<String> loginAnswer(String phone, String password) throws Exception {
        final Object[] got = new Object[1];
        JDHttpClient.getInstance().requestLogin(app(), phone, password, app().getPackageName(),
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        got[0] = result;
                    }
                });
        waitFor("login answer", 500, () -> got[0] != null);
        @SuppressWarnings("unchecked") BaseBean<String> answer = (BaseBean<String>) got[0];
        return answer;
    }

    /** Logs a seeded user in, as LoginActivity does. */
    public static UserBean login(String phone, String password) throws Exception {
        UserBean user = JSON.parseObject(loginAnswer(phone, password).getData(), UserBean.class);
        app().userManager.resetUser(user);
        return user;
    }
}
