/*
 * Builds MainActivity on a fixed 360 by 640 dp screen after TestSupport.start, waits for its home
 * list to fill from the server, then switches the bottom tabs in turn. Each switch changes the
 * fragment returned by getCurFragment and hides the previous one. On each tab the test checks
 * which toolbar parts are visible. Server answers arrive on network threads, so every check that
 * depends on them goes through waitFor, which advances the main looper until its condition holds.
 */
package com.ralvovo.gulou.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.TestSupport;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.bean.MultipleItem;
import com.ralvovo.gulou.fragment.IndexFragment;
import com.ralvovo.gulou.fragment.MeFragment;
import com.ralvovo.gulou.fragment.group.SocialFragment;
import com.ralvovo.gulou.fragment.index.ConsultFragment;
import com.ralvovo.gulou.view.banner.Banner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** G1: the launcher opens on home, filled from the hospital API stand-in, and each bottom tab shows its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Before
    public void servers() throws Exception {
        TestSupport.start();
    }

    /** Runs the main looper (and its clock) until done says so, the network answering on its threads. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // The deadline is 60 s of wall-clock time. Each round advances the looper clock by 100 ms,
        // runs what is due, checks done, then sleeps 50 ms of real time so network threads can
        // deliver. A timeout raises an AssertionError naming what.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void homeShowsServerDataAndTabsSwitch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final IndexFragment home = (IndexFragment) activity.getCurFragment();
        final RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recyclerview);
        @SuppressWarnings("unchecked")
        final List<MultipleItem> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<MultipleItem, ?>) list.getAdapter()).getData();
        // The label joins rows when the call is made, so a timeout message shows the rows as they
        // were before waiting. Rows 0, 1, 2 and 4 hold banner, function list, knowledge and social
        // data, and the banner needs more than one entry.
        waitFor("home rows " + rows, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.get(0).getmBannerDao().getBannerEntities().size() > 1
                        && rows.get(1).getmFunctionListDao().getFunctionListEntities() != null
                        && rows.get(2).getmKnowledgeDao().getKnowLedgeEntityList() != null
                        && rows.get(4).getmSocialDao().getSocialEntityList() != null;
            }
        });
        assertEquals("孕妇课堂", rows.get(0).getmBannerDao().getBannerEntities().get(0).getTitle());
        Banner banner = (Banner) list.findViewById(R.id.banner);
        // The banner's ViewPager is its first child, and its adapter reports 3 pages.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.rv_main_func);
        assertEquals("就诊卡", ((TextView) grid.getChildAt(0).findViewById(R.id.func_name)).getText().toString());
        assertEquals("孕早期", rows.get(2).getmKnowledgeDao().getKnowLedgeEntityList().get(0).getName());
        List<String> topics = new java.util.ArrayList<>();
        for (com.ralvovo.gulou.bean.SocialEntity topic : rows.get(4).getmSocialDao().getSocialEntityList()) topics.add(topic.getTitle());
        assertTrue(topics.toString(), topics.contains("第一次产检要准备什么"));
        // Scrolling alone does not run layout; idling the looper lets the posted scroll and layout
        // work run before search_pannel is checked.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_pannel).getVisibility());

        activity.getNavTab().setTabCurrenItem(MainActivity.TAB_DOCTORS);
        final ConsultFragment doctors = (ConsultFragment) activity.getCurFragment();
        // Switching tabs hides the home fragment rather than removing it, which is why the same
        // instance comes back on the home tab.
        assertTrue(home.isHidden());
        final RecyclerView doctorList = (RecyclerView) doctors.getView().findViewById(R.id.gv_doctors);
        // Both the adapter count and laid-out children are needed, since getChildAt(0) below reads
        // a bound row.
        waitFor("doctor list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doctorList.getAdapter().getItemCount() > 1 && doctorList.getChildCount() > 0;
            }
        });
        assertEquals("王敏", ((TextView) doctorList.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // On the doctors tab the search view shows while the home search_pannel is gone.
        assertEquals(View.VISIBLE, activity.getSearchView().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_pannel).getVisibility());

        activity.getNavTab().setTabCurrenItem(MainActivity.TAB_FORUM);
        SocialFragment forum = (SocialFragment) activity.getCurFragment();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cb_recommend).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tb_tabs).getVisibility());
        final ShadowWebView web = shadowOf((WebView) forum.getView().findViewById(R.id.socialfrag));
        // This only checks that the forum WebView was given some URL.
        waitFor("forum page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastLoadedUrl() != null;
            }
        });

        // The me tab hides the forum fragment and tb_tabs and titles the toolbar with tab_me.
        activity.getNavTab().setTabCurrenItem(MainActivity.TAB_ME);
        assertTrue(activity.getCurFragment() instanceof MeFragment);
        assertTrue(forum.isHidden());
        assertEquals(View.GONE, activity.findViewById(R.id.tb_tabs).getVisibility());
        assertEquals(activity.getString(R.string.tab_me), ((TextView) activity.findViewById(R.id.tb_title)).getText().toString());

        activity.getNavTab().setTabCurrenItem(MainActivity.TAB_HOME);
        // Reference equality: the home tab shows the same fragment built at launch, and the
        // toolbar is hidden there.
        assertTrue(activity.getCurFragment() == home);
        assertEquals(View.GONE, activity.getToolBarView().getVisibility());
    }
}
