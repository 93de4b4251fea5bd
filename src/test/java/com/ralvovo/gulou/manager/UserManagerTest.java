package com.ralvovo.gulou.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvovo.gulou.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user: the empty user when logged out, listeners, and the user kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginIsKeptAcrossRestartsAndLogoutLeavesAnEmptyUser() {
        Application app = RuntimeEnvironment.getApplication();
        UserManager manager = new UserManager(app);
        manager.resetUser(null);
        assertFalse(manager.isLogin());
        assertNotNull(manager.getUserBean());
        assertNull(manager.getUserBean().getHospitalId());

        final List<UserBean> seen = new ArrayList<>();
        UserManager.OnUserStateChangeListener listener = new UserManager.OnUserStateChangeListener() {
            @Override
            public void onUserChanged(UserBean userBean) {
                seen.add(userBean);
            }
        };
        manager.registerOnUserChanged(listener);
        UserBean user = new UserBean();
        user.setId("1001");
        user.setToken("tk-1");
        user.setHospitalId(19L);
        manager.resetUser(user);
        assertTrue(manager.isLogin());
        assertEquals(1, seen.size());

        UserManager restarted = new UserManager(app);
        assertTrue(restarted.isLogin());
        assertEquals("1001", restarted.getUserBean().getId());
        assertEquals(Long.valueOf(19), restarted.getUserBean().getHospitalId());

        manager.resetUser(null);
        assertEquals(2, seen.size());
        assertNull(seen.get(1));
        assertFalse(new UserManager(app).isLogin());

        manager.unRegisterOnUserChanged(listener);
        manager.resetUser(user);
        assertEquals(2, seen.size());
        manager.resetUser(null);
    }
}
