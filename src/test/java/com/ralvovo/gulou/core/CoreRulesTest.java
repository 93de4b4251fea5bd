/*
 * Checks OnContinuousClickListener's double-tap guard with an anonymous subclass that counts its
 * onContinuousClick calls.
 */
package com.ralvovo.gulou.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ralvovo.gulou.listener.OnContinuousClickListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the app's screens: the double-tap guard. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void continuousClickTakesOneTapPerSecond() {
        final int[] count = {0};
        OnContinuousClickListener l = new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                count[0]++;
            }
        };
        // Two taps with the clock unmoved count once. After the main looper clock advances by
        // MIN_CLICK_DELAY_TIME the next tap counts, so the count goes from 1 to 2.
        l.onClick(null);
        l.onClick(null);
        assertEquals(1, count[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnContinuousClickListener.MIN_CLICK_DELAY_TIME));
        l.onClick(null);
        assertEquals(2, count[0]);
    }
}
