/*
 * Robolectric tests that drive the hospital-binding and health-card screens from end to end. Each
 * test logs in through Support, builds the screens directly with Robolectric and taps views with
 * Support.click. Because no real activity stack runs, every started screen's answer is passed back
 * by hand with receiveResult. The assertions read toasts, PreferenceRightDetailView row contents
 * and the signed-in user bean held by app().userManager, both before and after each bind or
 * unbind.
 */
package com.ralvovo.gulou.account;

import static com.ralvovo.gulou.account.Support.app;
import static com.ralvovo.gulou.account.Support.click;
import static com.ralvovo.gulou.account.Support.content;
import static com.ralvovo.gulou.account.Support.opened;
import static com.ralvovo.gulou.account.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BindHospitalActivity;
import com.ralvovo.gulou.activity.HealthCardActivity;
import com.ralvovo.gulou.activity.HospitalSelectActivity;
import com.ralvovo.gulou.activity.InforInputActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.MyHospitalActivity;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** G10 bind a hospital (ID number rule, chosen hospital, "not now") and G11 the health card. */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobsTest {

    /**
     * Runs before every test, so each test starts from the state that Support.start sets up, not
     * from what an earlier test left behind.
     */
    @Before
    public void servers() throws Exception {
        Support.start();
    }

    /** A row of the bind screen filled through InforInputActivity's answer. */
    private static void input(Activity bind, int row, String text) {
        // The tap must start InforInputActivity. Taking its intent off the queue means later
        // opened() checks see only what comes after it.
        click(bind, row);
        Intent asked = shadowOf(bind).getNextStartedActivity();
        assertEquals(InforInputActivity.class.getName(), asked.getComponent().getClassName());
        // The reply copies the asked intent and adds the text under "content", with RESULT_OK. The
        // row is filled as if the input screen had finished on its own.
        shadowOf(bind).receiveResult(asked, Activity.RESULT_OK, new Intent(asked).putExtra("content", text));
    }

    /**
     * Logs in as the second account before the screen is built. The version row starting with 当前版本
     * shows that setup got through the layout.
     */
    private static BindHospitalActivity openBind() throws Exception {
        Support.login("13800000002", "654321");
        final BindHospitalActivity bind = Robolectric.buildActivity(BindHospitalActivity.class).setup().get();
        final TextView version = (TextView) bind.findViewById(R.id.cur_version);
        assertTrue(version.getText().toString().startsWith("当前版本"));
        return bind;
    }

    @Test
    public void g10_bindTheChosenHospital() throws Exception {
        // Coordinates are stored before the screen is built. For these values the test then
        // expects 城东妇幼保健院 to appear as the nearest hospital.
        JDStorage.getInstance().storeStringValue("lng", "118.83");
        JDStorage.getInstance().storeStringValue("lat", "32.05");
        final BindHospitalActivity bind = openBind();
        waitFor("nearest hospital", () -> "城东妇幼保健院".equals(content(bind, R.id.user_hos)));
        click(bind, R.id.user_hos);
        Intent choose = shadowOf(bind).getNextStartedActivity();
        // The select screen is built from the exact intent the bind screen started, so it sees the
        // same extras a real launch would carry.
        HospitalSelectActivity select = Robolectric.buildActivity(HospitalSelectActivity.class, choose).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.hos_recycleview);
        // Robolectric does not lay out RecyclerView children by itself. Measuring unconstrained
        // and then laying out at 720×1280 creates the row views that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // The row at index 1, not index 0, holds 示例医院.
        assertEquals("示例医院", ((TextView) list.getChildAt(1).findViewById(R.id.tv_hos_name)).getText().toString());
        String km = ((TextView) list.getChildAt(1).findViewById(R.id.tv_distance)).getText().toString();
        // The distance must be digits, a dot, one digit and "km", for example 3.2km. The text
        // itself is the failure message.
        assertTrue(km, km.matches("\\d+\\.\\dkm"));
        list.getChildAt(1).performClick();
        // The select screen's own result code and intent go back to the bind screen, so the row
        // shows whatever the tap on the row chose.
        shadowOf(bind).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("示例医院", content(bind, R.id.user_hos));

        // ID number, card number and real name are all filled through the input screen before the
        // bind button is tapped.
        input(bind, R.id.id_card, "110101198810120017");
        input(bind, R.id.medcard_tv, "GL2026002");
        input(bind, R.id.realname_tv, "李楼");
        click(bind, R.id.tv_bind_btn);
        // Success is seen as MainActivity being the next started screen. After that, the user bean
        // carries hospital id 19 and the typed card number.
        waitFor("bound", () -> opened(bind, MainActivity.class));
        assertEquals(Long.valueOf(19), app().userManager.getUserBean().getHospitalId());
        assertEquals("GL2026002", app().userManager.getUserBean().getVisitCard());
    }

    @Test
    public void g10_idNumberAndCardAreCheckedAndNotNowAsks() throws Exception {
        // Only the first number passes. The second differs from it only in its last character, the
        // third changes one digit in its middle, and the fourth is just 13 characters long.
        assertTrue(JDUtils.isIdentityCode("11010519491231002X"));
        assertFalse(JDUtils.isIdentityCode("110105194912310021"));
        assertFalse(JDUtils.isIdentityCode("11010519491331002X"));
        assertFalse(JDUtils.isIdentityCode("1101051949123"));

        BindHospitalActivity bind = openBind();
        // the hospital list's answer is in before the rows are typed (it refills them from the user)
        Support.settle();
        // With no rows filled, the button reports the missing ID number first. Each later tap
        // shows the next check's message as rows are filled: bad format, then missing card.
        click(bind, R.id.tv_bind_btn);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        // This number differs from the one accepted below only in its last digit.
        input(bind, R.id.id_card, "110101198810120019");
        click(bind, R.id.tv_bind_btn);
        assertEquals("身份证号格式出错", ShadowToast.getTextOfLatestToast());
        input(bind, R.id.id_card, "110101198810120017");
        click(bind, R.id.tv_bind_btn);
        assertEquals("请输入就诊卡号", ShadowToast.getTextOfLatestToast());
        input(bind, R.id.medcard_tv, "GL2026001");
        input(bind, R.id.realname_tv, "李楼");
        click(bind, R.id.tv_bind_btn);
        // Every local check passes here, so this message comes from the server's answer. The
        // hospital id staying null shows the failed bind changed nothing on the user.
        waitFor("server refuses", () -> "就诊卡与身份证号、姓名不符".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().userManager.getUserBean().getHospitalId());

        // The "not now" button shows a FanrAlertDialog fragment, which exists only once the main
        // looper has run. Cancelling it leaves the screen open.
        click(bind, R.id.tv_unbind_btn);
        shadowOf(Looper.getMainLooper()).idle();
        FanrAlertDialog ask = (FanrAlertDialog) bind.getSupportFragmentManager().getFragments().get(0);
        ask.getDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        assertFalse(bind.isFinishing());
        click(bind, R.id.tv_unbind_btn);
        shadowOf(Looper.getMainLooper()).idle();
        ask = (FanrAlertDialog) bind.getSupportFragmentManager().getFragments().get(0);
        // Confirming the same dialog finishes the bind screen and starts MainActivity.
        ask.getDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        assertTrue(bind.isFinishing());
        assertTrue(opened(bind, MainActivity.class));
    }

    @Test
    public void g11_healthCardShowsTheCardAndUnbinds() throws Exception {
        // The first account begins with a bound hospital and card, which the waits below expect.
        Support.login("13800000001", "123456");
        final MyHospitalActivity mine = Robolectric.buildActivity(MyHospitalActivity.class).setup().get();
        waitFor("hospital", () -> "示例医院".equals(content(mine, R.id.item_my_hospital)));
        // With a hospital bound, this button opens HealthCardActivity. After unbinding, the same
        // button opens the bind screen instead.
        click(mine, R.id.btn_bind);
        assertTrue(opened(mine, HealthCardActivity.class));

        // The screen is built with no extras, so what it shows comes from the signed-in user. The
        // card number only appears after a wait.
        final HealthCardActivity card = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        final TextView med = (TextView) card.findViewById(R.id.tv_card_med);
        waitFor("card", () -> "GL2026001".equals(med.getText().toString()));
        assertEquals("示例医院", ((TextView) card.findViewById(R.id.tv_card_hos)).getText().toString());
        assertEquals("张晓", ((TextView) card.findViewById(R.id.tv_card_name)).getText().toString());
        // Unbinding starts MainActivity, toasts 解绑成功 and clears hospitalId on the user bean.
        click(card, R.id.tv_card_unbind);
        waitFor("unbound", () -> opened(card, MainActivity.class));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(app().userManager.getUserBean().getHospitalId());
        // no card left: the screen says so and its unbind button stays idle
        HealthCardActivity none = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        waitFor("no card", () -> "尚未绑定医院".equals(ShadowToast.getTextOfLatestToast()));
        // performClick returns false only when no click listener ran, so this checks that the
        // button has none on this screen.
        assertFalse(none.findViewById(R.id.tv_card_unbind).performClick());

        MyHospitalActivity after = Robolectric.buildActivity(MyHospitalActivity.class).setup().get();
        // With no hospital, the row reads 未绑定 and the button opens BindHospitalActivity.
        assertEquals("未绑定", content(after, R.id.item_my_hospital));
        click(after, R.id.btn_bind);
        assertTrue(opened(after, BindHospitalActivity.class));

        // bound again in the app (the screen keeps the card's fields): the row shows that hospital
        final BindHospitalActivity bind = Robolectric.buildActivity(BindHospitalActivity.class).setup().get();
        // No rows are typed before this tap, so the bind succeeds only on the values already
        // present in the screen's fields.
        click(bind, R.id.tv_bind_btn);
        waitFor("bound again", () -> opened(bind, MainActivity.class));
        final MyHospitalActivity again = Robolectric.buildActivity(MyHospitalActivity.class).setup().get();
        waitFor("hospital again", () -> "示例医院".equals(content(again, R.id.item_my_hospital)));
    }
}
