/*
 * Drives the app's screens as Robolectric activities and asserts what they show: message groups
 * and a message list with its edit mode, the share buttons with neither QQ nor WeChat installed,
 * the forum collection page and the local collection list, the archive and case records, and the
 * service, visit and instruction screens. Each test builds its activities with
 * buildActivity(...).setup(), finds views by id, and taps them through Pages.click or
 * Pages.touchRow. To follow a tap to the next screen, a test takes the Intent that Pages.opened
 * pulls off the started-activity queue and builds that screen from it. Content loaded from the
 * server is awaited with waitFor; everything else is read straight after setup, a click or a
 * looper idle.
 */
package com.ralvovo.gulou.pages;

import static com.ralvovo.gulou.pages.Pages.click;
import static com.ralvovo.gulou.pages.Pages.loaded;
import static com.ralvovo.gulou.pages.Pages.login;
import static com.ralvovo.gulou.pages.Pages.opened;
import static com.ralvovo.gulou.pages.Pages.page;
import static com.ralvovo.gulou.pages.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.MyArchivesActivity;
import com.ralvovo.gulou.activity.MyCaseActivity;
import com.ralvovo.gulou.activity.MyCollectionActivity;
import com.ralvovo.gulou.activity.MyNotificationActivity;
import com.ralvovo.gulou.activity.NotificationListActivity;
import com.ralvovo.gulou.activity.ServiceDetailActivity;
import com.ralvovo.gulou.activity.ServiceListActivity;
import com.ralvovo.gulou.activity.ShareActivity;
import com.ralvovo.gulou.activity.UserInstrucActivity;
import com.ralvovo.gulou.activity.VisitDoctorActivity;
import com.ralvovo.gulou.activity.WebViewActivity;
import com.ralvovo.gulou.bean.Notificationhistory;
import com.ralvovo.gulou.constants.WebURLConstants;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** G20 messages, G23 share, G24 collection, G25 records, G26 static screens, against the hospital API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    @Before
    public void servers() throws Exception {
        // Runs before every test, so each test starts from whatever Pages.start sets up rather
        // than from state left by an earlier test.
        Pages.start();
    }

    @Test
    public void messageGroupsListAndEditMode() throws Exception {
        login("13800000001", "123456");
        MyNotificationActivity groups = Robolectric.buildActivity(MyNotificationActivity.class).setup().get();
        final RecyclerView groupRv = (RecyclerView) groups.findViewById(R.id.rv_notification);
        // The wait checks both the adapter count and the child count, so all three rows are laid
        // out before getChildAt and touchRow read them; touchRow looks a row up through the layout
        // manager and would find nothing before layout.
        waitFor("groups", () -> groupRv.getAdapter().getItemCount() == 3 && groupRv.getChildCount() == 3);
        assertEquals("系统消息", ((TextView) groupRv.getChildAt(0).findViewById(R.id.tv_notification_title)).getText().toString());
        // A real touch is sent instead of performClick, because the groups list reacts to touch
        // events on the RecyclerView rather than to a click on the row view.
        Pages.touchRow(groupRv, 0);
        Intent list = opened(groups, NotificationListActivity.class);
        // The -1 default tells a missing extra apart from the first group's type 0.
        assertEquals(0, list.getIntExtra("type", -1));

        NotificationListActivity screen = Robolectric.buildActivity(NotificationListActivity.class, list).setup().get();
        final RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv_notification);
        waitFor("messages", () -> rows(rv).size() == 2 && rv.getChildCount() == 2);
        // The test keeps this list object, so later waits on rows only see changes the screen
        // makes to this same list; a list swapped in through setNewData would leave it stale.
        final List<Notificationhistory> rows = rows(rv);
        final View edit = screen.findViewById(R.id.edit_pannel);
        // A readstatus of "0" on row 0 makes row 0 the unread one; any other value makes row 1 the
        // unread one. The red dot check below confirms the choice.
        int unread = "0".equals(rows.get(0).getReadstatus()) ? 0 : 1;
        assertEquals(View.VISIBLE, rv.getChildAt(unread).findViewById(R.id.un_read_red).getVisibility());

        // edit: check the unread row, mark it read on the server
        click(screen.findViewById(R.id.right_text_tv));
        // Tapping right_text_tv switches the screen into edit mode, which shows the edit panel;
        // row taps then toggle a row's checked flag instead of opening it.
        assertEquals(View.VISIBLE, edit.getVisibility());
        click(rv.getChildAt(unread));
        assertTrue(rows.get(unread).isChecked());
        click(screen.findViewById(R.id.item_read));
        // The panel hides once the read request has been answered, so the readstatus and dot
        // checks after it see the updated row.
        waitFor("marked read", () -> edit.getVisibility() == View.GONE);
        assertEquals("1", rows.get(unread).getReadstatus());
        assertEquals(View.INVISIBLE, rv.getChildAt(unread).findViewById(R.id.un_read_red).getVisibility());

        // edit: check one row, delete it on the server
        click(screen.findViewById(R.id.right_text_tv));
        click(rv.getChildAt(0));
        // The id is saved before the delete, because afterwards row 0 may hold a different
        // message.
        String deleted = rows.get(0).getId();
        click(screen.findViewById(R.id.item_delet));
        // This only ends if the screen removes the row from the list captured above, not if it
        // replaces the list.
        waitFor("deleted", () -> rows.size() == 1);
        // A new activity built from the same Intent loads the list again, so these checks show the
        // read mark and the delete were kept by the server, not only on screen. With unread = 1,
        // row 1 is marked read and row 0 is deleted, leaving a read row. With unread = 0, row 0 is
        // marked and then deleted, so the row left must already have been read.
        NotificationListActivity again = Robolectric.buildActivity(NotificationListActivity.class, list).setup().get();
        final RecyclerView againRv = (RecyclerView) again.findViewById(R.id.rv_notification);
        waitFor("reloaded", () -> rows(againRv).size() == 1);
        assertTrue(!deleted.equals(rows(againRv).get(0).getId()) && "1".equals(rows(againRv).get(0).getReadstatus()));

        // a user without messages: a refresh empties the groups
        login("13800000002", "654321");
        // The first activity is refreshed directly after logging in as a user with no messages;
        // groupRv still belongs to it.
        groups.onRefresh();
        // isEmpty reads no element, so the Notificationhistory type in rows' unchecked cast is
        // never checked against the group items.
        waitFor("no groups", () -> rows(groupRv).isEmpty());
    }

    /** The rows of a message list now (the first page replaces the adapter's list). */
    @SuppressWarnings("unchecked")
    private static List<Notificationhistory> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<Notificationhistory, ?>) rv.getAdapter()).getData();
    }

    @Test
    public void shareToQqAndWeChat() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // no QQ client: nothing is sent
        click(share.findViewById(R.id.qq));
        // The toast text is the only sign that nothing was sent; each click also moves the clock
        // by 1100 ms, so the WeChat tap is not dropped as a repeat tap.
        assertEquals("您还未安装QQ", ShadowToast.getTextOfLatestToast());
        click(share.findViewById(R.id.wechat_cycle));
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionPageAndArticleList() throws Exception {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forum tab is opened first and its token awaited, because the collection URL built
        // from the Me tab includes the forum token.
        main.getNavTab().setTabCurrenItem(MainActivity.TAB_FORUM);
        waitFor("forum token", () -> Pages.app().userManager.getUserBean().getBbsToken() != null);
        main.getNavTab().setTabCurrenItem(MainActivity.TAB_ME);
        click(main.findViewById(R.id.my_collection));
        Intent collect = opened(main, WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, collect).setup().get();
        String url = loaded((WebView) web.findViewById(R.id.webview_page));
        // The URL must begin with COLLECT_URL, then the forum token, then "&token=".
        assertTrue(url, url.startsWith(WebURLConstants.COLLECT_URL + Pages.app().userManager.getUserBean().getBbsToken() + "&token="));
        assertTrue(page(url).contains("第一次产检要准备什么"));

        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // No waitFor is used here: running the main looper's pending work is enough for the ten
        // rows to appear.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) mine.findViewById(R.id.rv_artical);
        assertEquals(10, rv.getAdapter().getItemCount());
        click(mine.findViewById(R.id.right_text_tv));
        // Edit mode shows a checkbox on each row.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.cb_sel).getVisibility());
        click(rv.getChildAt(0));
        click(rv.getChildAt(2));
        click(mine.findViewById(R.id.item_delet));
        // Rows 0 and 2 are checked, so deleting leaves 10 − 2 = 8 rows.
        assertEquals(8, rv.getAdapter().getItemCount());
    }

    @Test
    public void archiveAndCaseFromTheServer() throws Exception {
        login("13800000001", "123456");
        final MyArchivesActivity archive = Robolectric.buildActivity(MyArchivesActivity.class).setup().get();
        final PreferenceRightDetailView name = (PreferenceRightDetailView) archive.findViewById(R.id.item_name);
        waitFor("archive", () -> "张晓".equals(name.getContent()));
        assertEquals("教师", ((PreferenceRightDetailView) archive.findViewById(R.id.item_profession)).getContent());
        click(archive.findViewById(R.id.panel_husband_area));
        // The husband tab fills the same item_name view, so its content changes from the wife's
        // name to the husband's.
        assertEquals("王楼", name.getContent());

        MyCaseActivity record = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        final PreferenceRightDetailView zhusu = (PreferenceRightDetailView) record.findViewById(R.id.item_zhusu);
        waitFor("case", () -> "停经8周，要求建档".equals(zhusu.getContent()));
        assertEquals("5/28天", ((PreferenceRightDetailView) record.findViewById(R.id.item_menstrual_cycle)).getContent());
    }

    @Test
    public void serviceListFiltersDetailAndInstructions() throws Exception {
        ServiceListActivity services = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
        ListView dropDown = (ListView) services.findViewById(R.id.buy_service_list);
        TextView category = (TextView) services.findViewById(R.id.buy_service_sp1);
        click(category);
        assertEquals(View.VISIBLE, dropDown.getVisibility());
        assertEquals(3, dropDown.getAdapter().getCount());
        // Choosing drop-down row 1 sets the category label to that row's text and hides the
        // drop-down.
        dropDown.performItemClick(dropDown.getChildAt(1), 1, 1);
        assertEquals("推荐", category.getText().toString());
        assertEquals(View.GONE, dropDown.getVisibility());
        click(category);
        shadowOf(Looper.getMainLooper()).idle();
        // When the drop-down is opened again, the chosen row 1 is drawn in the highlight colour
        // and the other rows in 0xff333333.
        assertEquals(0xffff7c85, ((TextView) dropDown.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xff333333, ((TextView) dropDown.getChildAt(0)).getCurrentTextColor());

        RecyclerView list = (RecyclerView) services.findViewById(R.id.buy_service_recyclerview);
        assertEquals("¥199", ((TextView) list.getChildAt(0).findViewById(R.id.service_nowprice)).getText().toString());
        click(list.getChildAt(0));
        // The detail screen is built from the Intent the row tap started, so it shows that
        // service's detail with seven sections.
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, opened(services, ServiceDetailActivity.class)).setup().get();
        assertEquals(7, ((RecyclerView) detail.findViewById(R.id.service_detail_recycler)).getAdapter().getItemCount());

        VisitDoctorActivity visits = Robolectric.buildActivity(VisitDoctorActivity.class).setup().get();
        assertEquals(5, ((RecyclerView) visits.findViewById(R.id.visit_recycle)).getAdapter().getItemCount());
        UserInstrucActivity instructions = Robolectric.buildActivity(UserInstrucActivity.class).setup().get();
        // Only checks that the instructions screen comes up with a visible window.
        assertTrue(instructions.getWindow().getDecorView().isShown());
    }
}
