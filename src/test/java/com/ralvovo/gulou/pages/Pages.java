package com.ralvovo.gulou.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvovo.gulou.TestSupport;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the pages tests share besides TestSupport: waiting for answers, taps, opened screens. */
final class Pages extends TestSupport {
    private Pages() {}

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        waitFor(what, 300, done);
    }

    /** A tap, then the time a person takes before the next one (the app drops taps within a second). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** A finger tap on row position of a RecyclerView (for listeners that read touches). */
    static void touchRow(RecyclerView rv, int position) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen activity asked to open next (taken off its queue), checked to be screen. */
    static Intent opened(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }
}
