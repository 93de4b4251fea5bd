/*
 * Robolectric tests for editing the signed-in user's profile and for the me tab's login gate.
 * Sub-screens run in-process through finishStarted: it builds the started screen from its intent,
 * lets a callback act on it, checks that the screen finished and hands its result back to the
 * caller. The profile test checks the saved values twice, once on app().userManager's user bean
 * and once on a fresh login answer, so both the local and the server copy are covered.
 */
package com.ralvovo.gulou.account;

import static com.ralvovo.gulou.account.Support.app;
import static com.ralvovo.gulou.account.Support.click;
import static com.ralvovo.gulou.account.Support.content;
import static com.ralvovo.gulou.account.Support.opened;
import static com.ralvovo.gulou.account.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BindHospitalActivity;
import com.ralvovo.gulou.activity.InforInputActivity;
import com.ralvovo.gulou.activity.LoginActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.SettingsActivity;
import com.ralvovo.gulou.activity.UserInforActivity;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.widget.LoadingView;
import com.yuyh.library.imgsel.ImgSelActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** G9 profile edit and G24 the "me" tab behind the login gate. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs before every test, so each test starts from the state that Support.start sets up.
     */
    @Before
    public void servers() throws Exception {
        Support.start();
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals text exactly. It
     * returns null if there is none, and is used to find a dialog button that has no known id.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Runs the screen a row started and hands its result back, as the system would. */
    private static void finishStarted(Activity caller, Class<? extends Activity> screen, Callback work) throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Fails if the row started any screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        work.run(a);
        // The callback must make the screen finish, which sets the result that is then passed
        // back. If it doesn't, the test stops here.
        assertTrue(a.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /**
     * Like Runnable, but it receives the started activity and may throw, so callbacks can call
     * helpers that declare Exception.
     */
    interface Callback {
        void run(Activity a) throws Exception;
    }

    @Test
    public void g9_editProfileAndSave() throws Exception {
        Support.login("13800000001", "123456");
        final UserInforActivity info = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        // The first account starts with the nickname 小鼓 and the gender 女.
        assertEquals("小鼓", content(info, R.id.tv_nick_name));
        assertEquals("女", content(info, R.id.tv_gender));

        click(info, R.id.tv_nick_name);
        // The typed nickname has spaces on both sides, and the row shows it trimmed.
        finishStarted(info, InforInputActivity.class, a -> {
            ((EditText) a.findViewById(R.id.input_et)).setText(" 新昵称 ");
            click(a, R.id.right_text_tv);
        });
        assertEquals("新昵称", content(info, R.id.tv_nick_name));

        click(info, R.id.tv_gender);
        // The gender dialog applies the choice as soon as the option is tapped, with no confirm
        // step.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_sex_male).performClick();
        assertEquals("男", content(info, R.id.tv_gender));

        click(info, R.id.tv_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker without changing it puts 1970-10-14 on the row.
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("1970-10-14", content(info, R.id.tv_birthday));

        // A tiny file beginning with the PNG signature is written to the public pictures folder so
        // the image selector has a picture to offer.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        click(info, R.id.tv_user_img);
        finishStarted(info, ImgSelActivity.class, a -> {
            // The grid is the third child of the selector's root layout. Clicking position 1 picks
            // the picture and makes the selector finish, which finishStarted checks.
            GridView grid = (GridView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
            grid.performItemClick(null, 1, 1);
        });
        // The LoadingView is the second child of base_content. The upload counts as done once it
        // stops showing.
        final LoadingView loading = (LoadingView) ((ViewGroup) info.findViewById(R.id.base_content)).getChildAt(1);
        waitFor("avatar uploaded", () -> !loading.isShowing());

        // Saving finishes the screen only after the server answers, hence the wait.
        click(info, R.id.right_text_tv);
        waitFor("saved", info::isFinishing);
        UserBean me = app().userManager.getUserBean();
        assertEquals("新昵称", me.getNickName());
        // The sex chosen above as 男 is stored as 2.
        assertEquals(2, me.getSex());
        assertEquals("1970-10-14", me.getBirthDay());
        assertTrue(me.getImgUrl().contains("/attached/upload/"));
        // The screen's result hands the gender back as text under "sex", not as the number.
        assertEquals("男", shadowOf(info).getResultIntent().getStringExtra("sex"));
        // A new login answer shows the server kept the new nickname and the same image url as the
        // local bean.
        UserBean again = com.alibaba.fastjson.JSON.parseObject(Support.loginAnswer("13800000001", "123456").getData(), UserBean.class);
        assertEquals("新昵称", again.getNickName());
        assertEquals(me.getImgUrl(), again.getImgUrl());
    }

    @Test
    public void g24_meTabRowsAreBehindTheLoginGate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the me tab and idling the looper lets its rows bind. The queue is then cleared
        // so opened() sees only the next tap's launch.
        main.getNavTab().setTabCurrenItem(MainActivity.TAB_ME);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.item_my_settings);
        // Signed out, the settings row opens LoginActivity instead.
        assertTrue(opened(main, LoginActivity.class));
        // Drops the login intent so the next check looks at the launch that follows it.
        shadowOf(main).getNextStartedActivity();

        // Logging in refreshes the phone and nickname on the already open tab, with no rebuild.
        Support.login("13800000002", "654321");
        assertEquals("13800000002", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("阿楼", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
        click(main, R.id.item_my_settings);
        assertTrue(opened(main, SettingsActivity.class));
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.tv_current_hospital);
        assertTrue(opened(main, BindHospitalActivity.class));

        // logging out (as the settings screen does) puts the login prompt back
        app().userManager.resetUser(null);
        // resetUser(null) puts both rows back to their signed-out prompts.
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
    }
}
