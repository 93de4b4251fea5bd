/*
 * Checks the account screens against the seeded hospital API: phone login, QQ and WeChat login,
 * registration, password reset, phone binding and settings. Each test builds the activity with
 * Robolectric, types into its fields and clicks through Support. It then waits for the outcome: an
 * SMS code recorded by HospitalApi, a toast, the login state in the application's userManager, or
 * a started activity checked with opened. Support.start runs before every test.
 */
package com.ralvovo.gulou.account;

import static com.ralvovo.gulou.account.Support.app;
import static com.ralvovo.gulou.account.Support.click;
import static com.ralvovo.gulou.account.Support.opened;
import static com.ralvovo.gulou.account.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BindPhoneActivity;
import com.ralvovo.gulou.activity.ForgetPswActivity;
import com.ralvovo.gulou.activity.LoginActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.ModifyPwdActivity;
import com.ralvovo.gulou.activity.RegisterActivity;
import com.ralvovo.gulou.activity.SettingsActivity;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.storage.JDStorage;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HospitalApi;

/** G3-G8: log in (phone, QQ, WeChat), register, forgotten password, bind phone, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void servers() throws Exception {
        // Every test starts from servers seeded afresh by Support.start.
        Support.start();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for an SMS code on a screen and returns the code the stand-in sent. */
    private static String requestCode(android.app.Activity a, final String phone) throws Exception {
        // ForgetPswActivity takes the phone in a different field than the other screens.
        type(a, a instanceof ForgetPswActivity ? R.id.et_search_phone : R.id.et_register_phone, phone);
        final TextView button = (TextView) a.findViewById(R.id.tv_request_code);
        click(a, R.id.tv_request_code);
        // Both conditions are awaited: the code recorded for the phone, and the button disabled by
        // the countdown.
        waitFor("SMS code", () -> HospitalApi.sentCode(phone) != null && !button.isEnabled());
        return HospitalApi.sentCode(phone);
    }

    @Test
    public void g3_loginWithPhoneAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "123456");
        click(login, R.id.tv_login_btn);
        waitFor("login", () -> app().userManager.isLogin());
        assertEquals("小鼓", app().userManager.getUserBean().getNickName());
        // A fresh UserManager reads the stored user, so this checks that the login persists.
        assertEquals("小鼓", new UserManager(app()).getUserBean().getNickName()); // kept across a restart
        assertTrue(opened(login, MainActivity.class));
    }

    @Test
    public void g3_loginRefusesEmptyFieldsAndShowsWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_btn);
        // Phone and password are checked on the screen before any request, so these toasts appear
        // without waiting, phone first.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "13800000001");
        click(login, R.id.tv_login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_pwd, "000000");
        click(login, R.id.tv_login_btn);
        // The wrong-password message comes from the server's answer, so it has to be waited for.
        waitFor("server message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().userManager.isLogin());
        // A failed login starts no other activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void g4_qqLoginWithoutPhoneLeadsToBindPhoneAndWechatNeedsTheApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The QQ account used here has no phone, so the screen moves to BindPhoneActivity and
        // passes the openid.
        click(login, R.id.qq_login);
        waitFor("bind phone", () -> opened(login, BindPhoneActivity.class));
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertTrue(bind.getStringExtra("openid").length() > 0);
        assertEquals("qq", LoginActivity.loginType);
        assertFalse(app().userManager.isLogin());

        click(login, R.id.wechat_login);
        // WeChat is not installed, so only a toast appears, but loginType is still set to
        // "weixin".
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("weixin", LoginActivity.loginType);
    }

    @Test
    public void g5_registerWithSmsCodeLogsIn() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(reg, "13900000009");
        // The countdown text must start with a number from 110 to 119, which shows the countdown
        // has begun near its start.
        waitFor("countdown", () -> ((TextView) reg.findViewById(R.id.tv_request_code)).getText().toString().matches("11\\d秒后重新获取"));
        type(reg, R.id.et_register_pwd, "secret1");
        // A wrong code is chosen that cannot equal the real one: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(reg, R.id.et_verify_code, "000000".equals(code) ? "111111" : "000000");
        click(reg, R.id.tv_register_btn);
        waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().userManager.isLogin());
        // A refused registration neither logs in nor leaves the screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        type(reg, R.id.et_verify_code, code);
        click(reg, R.id.tv_register_btn);
        waitFor("registered", () -> app().userManager.isLogin());
        assertEquals("13900000009", app().userManager.getUserBean().getPhone());
        assertTrue(opened(reg, MainActivity.class));
    }

    @Test
    public void g6_forgottenPasswordIsResetThenLoginAgain() throws Exception {
        ForgetPswActivity forget = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.tb_title)).getText().toString());
        String code = requestCode(forget, "13800000002");
        type(forget, R.id.et_forget_pwd, "newpass");
        type(forget, R.id.et_verify_code, code);
        click(forget, R.id.tv_reset_btn);
        waitFor("back to login", () -> opened(forget, LoginActivity.class));
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        // Both logins go straight through the client: after the reset the old password fails and
        // the new one succeeds.
        assertFalse(Support.loginAnswer("13800000002", "654321").isSuccess());
        assertTrue(Support.loginAnswer("13800000002", "newpass").isSuccess());
    }

    @Test
    public void g7_bindPhoneAfterQqLogin() throws Exception {
        // loginType is a static field, set here the way the QQ flow leaves it before the binding
        // screen opens.
        LoginActivity.loginType = "qq";
        Intent intent = new Intent(app(), BindPhoneActivity.class).putExtra("openid", "QQ-NEW-OPENID").putExtra("accesstoken", "tok");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        type(bind, R.id.et_verify_code, requestCode(bind, "13800000002"));
        click(bind, R.id.tv_bind_btn);
        waitFor("bound and logged in", () -> app().userManager.isLogin());
        // Binding to the seeded phone "13800000002" logs in that number's user, whose id is
        // "1002".
        assertEquals("1002", app().userManager.getUserBean().getId());
        assertTrue(opened(bind, MainActivity.class));
    }

    @Test
    public void g8_settingsDoNotDisturbChangePasswordAndLogout() throws Exception {
        Support.login("13800000001", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final CheckBox box = (CheckBox) settings.findViewById(R.id.cb_not_notify);
        // Clicking the panel toggles the checkbox and stores the choice under KEY_IS_NOTIFY.
        click(settings, R.id.panel_not_notify);
        waitFor("do-not-disturb on", box::isChecked);
        assertTrue(JDStorage.getInstance().getBooleanValue("KEY_IS_NOTIFY", false));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        android.content.SharedPreferences push = app().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
        // The quiet window runs from the current hour to the hour before it. For example, at 14:xx
        // the stored value is "14:0-13:59", since (14 + 23) % 24 = 13.
        waitFor("window", () -> (hour + ":0-" + (hour + 23) % 24 + ":59").equals(push.getString("no_disturb", null)));
        click(settings, R.id.panel_not_notify);
        assertFalse(box.isChecked());
        // Switching it off writes "0:0-0:0" straight away, with no wait.
        assertEquals("0:0-0:0", push.getString("no_disturb", null));

        click(settings, R.id.item_mod_pwd);
        assertTrue(opened(settings, ModifyPwdActivity.class));
        // This takes the ModifyPwdActivity intent off the shadow's queue of started activities.
        shadowOf(settings).getNextStartedActivity();

        click(settings, R.id.btn_logout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The logout button only opens a confirmation dialog, so the user is still logged in.
        assertTrue(app().userManager.isLogin());
        com.ralvovo.gulou.widget.dialog.FanrAlertDialog dialog = (com.ralvovo.gulou.widget.dialog.FanrAlertDialog)
                settings.getSupportFragmentManager().getFragments().get(0);
        // The first fragment is the confirmation dialog. Confirming it logs out, opens
        // LoginActivity and finishes settings.
        dialog.getDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        assertFalse(app().userManager.isLogin());
        assertTrue(opened(settings, LoginActivity.class));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void g8_changePasswordChecksTheCurrentOne() throws Exception {
        Support.login("13800000001", "123456");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.et_old_pwd, "000000");
        type(modify, R.id.et_new_pwd, "abcdef");
        type(modify, R.id.et_confirm_pwd, "abcdeX");
        // The mismatched confirmation is caught on the screen before any request is sent.
        click(modify, R.id.tv_modify_btn);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_confirm_pwd, "abcdef");
        click(modify, R.id.tv_modify_btn);
        // With matching new passwords the request goes out, and the server refuses the wrong
        // current password, so the screen stays open.
        waitFor("wrong current password", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        type(modify, R.id.et_old_pwd, "123456");
        click(modify, R.id.tv_modify_btn);
        waitFor("changed", modify::isFinishing);
        // The new password now logs in through the client.
        assertTrue(Support.loginAnswer("13800000001", "abcdef").isSuccess());
    }
}
