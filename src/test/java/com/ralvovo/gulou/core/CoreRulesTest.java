package com.ralvovo.gulou.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.activity.LoginActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.listener.CheckIsLoginClickListener;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.utils.JDUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the app's screens: the login gate, the double-tap guard, resident ID numbers. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void loginGateOpensLoginWhenLoggedOutAndRunsTheClickWhenLoggedIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        final List<View> clicked = new ArrayList<>();
        CheckIsLoginClickListener gate = new CheckIsLoginClickListener(activity) {
            @Override
            public void doClick(View v) {
                clicked.add(v);
            }
        };
        View row = new View(activity);
        MyApplication.getInstance().userManager.resetUser(null);
        gate.onClick(row);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(clicked.isEmpty());

        UserBean user = new UserBean();
        user.setToken("t-1001");
        MyApplication.getInstance().userManager.resetUser(user);
        gate.onClick(row);
        assertEquals(1, clicked.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        MyApplication.getInstance().userManager.resetUser(null);
    }

    @Test
    public void continuousClickTakesOneTapPerSecond() {
        final int[] count = {0};
        OnContinuousClickListener l = new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                count[0]++;
            }
        };
        l.onClick(null);
        l.onClick(null);
        assertEquals(1, count[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnContinuousClickListener.MIN_CLICK_DELAY_TIME));
        l.onClick(null);
        assertEquals(2, count[0]);
    }

    @Test
    public void identityCodeNeedsItsCheckCharacterAndARealBirthDate() {
        assertTrue(JDUtils.isIdentityCode("11010519491231002X"));
        assertTrue(JDUtils.isIdentityCode("11010519491231002x"));
        assertFalse(JDUtils.isIdentityCode("110105194912310021"));  // wrong check character
        assertFalse(JDUtils.isIdentityCode("110105194902300021"));  // 30 February
        assertTrue(JDUtils.isIdentityCode("110105491231002"));      // old 15-digit form
        assertFalse(JDUtils.isIdentityCode("1101051949123"));
    }
}
