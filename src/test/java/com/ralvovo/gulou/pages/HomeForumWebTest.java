/*
 * Exercises home-screen taps, the forum tab and the WebView screens, with servers from Pages.start
 * and users logged in through Pages.login. Helpers wait for the home list to fill, scroll a row
 * into layout and find a function entry by its label. Each tap is checked by the intent the
 * activity started, read through opened. Pages are checked by the URL their WebView last loaded
 * and by the text page returns for it. The seeded users differ in their bound hospital, which
 * decides whether an entry that needs binding opens or goes to BindHospitalActivity.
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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BindHospitalActivity;
import com.ralvovo.gulou.activity.HealthCardActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.MySocialActivity;
import com.ralvovo.gulou.activity.ShareActivity;
import com.ralvovo.gulou.activity.ShopPageActivity;
import com.ralvovo.gulou.activity.WebDetailViewActivity;
import com.ralvovo.gulou.activity.WebViewActivity;
import com.ralvovo.gulou.bean.MultipleItem;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.constants.WebURLConstants;
import com.ralvovo.gulou.fragment.IndexFragment;
import com.ralvovo.gulou.fragment.group.DynamicFragment;
import com.ralvovo.gulou.fragment.group.FocusFragment;
import com.ralvovo.gulou.fragment.group.SocialFragment;
import com.ralvovo.gulou.http.JDHttpClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** G2 home taps, G21 forum, G22 web pages, against the hospital API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeForumWebTest {

    @Before
    public void servers() throws Exception {
        Pages.start();
    }

    /** MainActivity with home's rows all filled from the server. */
    private static RecyclerView home(MainActivity activity) throws Exception {
        // Waits on the adapter's data rather than on views: rows 0, 1, 2 and 4 must be filled,
        // with more than one banner entry, before any tap.
        final RecyclerView list = (RecyclerView) ((IndexFragment) activity.getCurFragment()).getView().findViewById(R.id.recyclerview);
        @SuppressWarnings("unchecked")
        final List<MultipleItem> rows = ((BaseQuickAdapter<MultipleItem, ?>) list.getAdapter()).getData();
        waitFor("home rows", () -> rows.get(1).getmFunctionListDao().getFunctionListEntities() != null
                && rows.get(2).getmKnowledgeDao().getKnowLedgeEntityList() != null
                && rows.get(4).getmSocialDao().getSocialEntityList() != null && rows.get(0).getmBannerDao().getBannerEntities().size() > 1);
        return list;
    }

    /**
     * RecyclerView lays out only what is on screen, so the position is scrolled to and the looper
     * idled before findViewByPosition. Without that, findViewByPosition would give null here.
     */
    private static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    /**
     * Only the grid's laid-out children are scanned, comparing func_name text, and an entry not
     * found throws AssertionError with its name.
     */
    private static View funcEntry(RecyclerView list, String name) {
        RecyclerView grid = (RecyclerView) row(list, 1, R.id.rv_main_func);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.func_name)).getText().toString())) return grid.getChildAt(i);
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void homeTapsOpenPagesAndTheForum() throws Exception {
        login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home(activity);
        String host = JDHttpClient.getHost();

        ViewPager pages = (ViewPager) ((ViewGroup) row(list, 0, R.id.banner)).getChildAt(0);
        // A banner page is either the image itself or a group whose first child is tapped.
        click(pages.getChildAt(0) instanceof ImageView ? pages.getChildAt(0) : ((ViewGroup) pages.getChildAt(0)).getChildAt(0));
        Intent banner = opened(activity, WebViewActivity.class);
        // Only the prefix is fixed, since the banner's link comes from server data. host is
        // JDHttpClient.getHost, so every URL check follows the server the test started.
        assertTrue(banner.getStringExtra("urlstr"), banner.getStringExtra("urlstr").startsWith(host + "/h5/"));

        click(funcEntry(list, "预约挂号"));
        assertEquals(host + "/h5/register.html", opened(activity, WebViewActivity.class).getStringExtra("urlstr"));
        click(funcEntry(list, "就诊卡"));
        opened(activity, HealthCardActivity.class);

        // Knowledge items open in WebViewActivity, while topic items below open in
        // WebDetailViewActivity.
        click(((RecyclerView) row(list, 2, R.id.rv_know)).getChildAt(0));
        Intent knowledge = opened(activity, WebViewActivity.class);
        assertEquals(host + "/h5/knowledge.html?id=K1", knowledge.getStringExtra("urlstr"));
        assertEquals("今日知识", knowledge.getStringExtra("name"));

        click(((RecyclerView) row(list, 4, R.id.social_rv)).getChildAt(0));
        String topic = opened(activity, WebDetailViewActivity.class).getStringExtra("urlstr");
        assertTrue(topic, topic.startsWith(host + "/app-forum/view/postTopicDetails.html?id=T"));
        // page fetches the topic's URL, and its content must include the reply heading.
        assertTrue(page(topic).contains("<h3>回复</h3>"));

        // Tapping the circle row switches the main screen to the forum tab, whose WebView then
        // loads the circle URL with bbs appended.
        click(row(list, 3, R.id.cicle_ll));
        SocialFragment forum = (SocialFragment) activity.getCurFragment();
        final WebView web = (WebView) forum.getView().findViewById(R.id.socialfrag);
        waitFor("circle page", () -> loaded(web) != null && loaded(web).startsWith(WebURLConstants.CICLE_URL + "bbs"));
        assertTrue(page(loaded(web)).contains("第一次产检要准备什么"));
    }

    /** isBind 1 needs a bound hospital (else BindHospitalActivity); isBind 0 entries open for anyone. */
    @Test
    public void functionEntryBindingRule() throws Exception {
        // The second seeded user has no hospital, so an entry that needs binding sends it to
        // BindHospitalActivity with the entry's label passed as name.
        UserBean user = login("13800000002", "654321");
        assertEquals(null, user.getHospitalId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home(activity);
        click(funcEntry(list, "预约挂号"));
        assertEquals("预约挂号", opened(activity, BindHospitalActivity.class).getStringExtra("name"));
        click(funcEntry(list, "就诊卡"));
        opened(activity, HealthCardActivity.class);
        click(funcEntry(list, "就诊流程"));
        assertEquals(JDHttpClient.getHost() + "/h5/visitGuide.html", opened(activity, WebViewActivity.class).getStringExtra("urlstr"));
    }

    @Test
    public void forumBridgeMyForumAndItsFragments() throws Exception {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getNavTab().setTabCurrenItem(MainActivity.TAB_FORUM);
        SocialFragment forum = (SocialFragment) main.getCurFragment();
        final WebView web = (WebView) forum.getView().findViewById(R.id.socialfrag);
        // The forum tab opens on the recommend page, whose URL carries navHead, hospitalId=19 and
        // the token. The page calls back into the app through nativeMethod.nativeOpenURL.
        waitFor("recommend page", () -> loaded(web) != null && loaded(web).startsWith(WebURLConstants.RECOMMEND_URL + "bbs"));
        assertTrue(loaded(web).contains("&navHead=aly&hospitalId=19&token="));
        assertTrue(page(loaded(web)).contains("nativeMethod.nativeOpenURL"));

        // the page's link calls the bridge; coming back shows the circle
        String topic = JDHttpClient.getHost() + "/app-forum/view/postTopicDetails.html?id=T1";
        // Calling the bridge method directly does what the page's link would, starting
        // WebDetailViewActivity with the topic URL.
        forum.nativeOpenURL(topic, "帖子");
        Intent detail = opened(main, WebDetailViewActivity.class);
        WebDetailViewActivity detailScreen = Robolectric.buildActivity(WebDetailViewActivity.class, detail).setup().get();
        // The detail screen loads the URL as given, with no parameters appended, unlike
        // WebViewActivity.
        assertEquals(topic, loaded((WebView) detailScreen.findViewById(R.id.socialfrag)));
        detailScreen.finish();
        // both of the forum's token answers (onCreateView's and onResume's) are in before the person comes back
        Pages.settle();
        // Delivering RESULT_OK for the detail intent is how the forum learns the person came back.
        // Its WebView then loads CICLE_URL followed by the user's bbsToken.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        assertEquals(WebURLConstants.CICLE_URL + Pages.app().userManager.getUserBean().getBbsToken(), loaded(web));

        MySocialActivity mine = Robolectric.buildActivity(MySocialActivity.class).setup().get();
        final ViewPager pager = (ViewPager) mine.findViewById(R.id.social_viewpager);
        // The pager's first page is my topics, and its WebView is not loaded at once, hence the
        // wait.
        waitFor("my topics", () -> loaded((WebView) pager.getChildAt(0).findViewById(R.id.treatfrag)) != null);
        String myTopics = loaded((WebView) pager.getChildAt(0).findViewById(R.id.treatfrag));
        assertTrue(myTopics, myTopics.startsWith(WebURLConstants.MY_TOPIC_URL + "bbs"));
        // Tapping rb_guanzhu moves the pager to its second page.
        click(mine.findViewById(R.id.rb_guanzhu));
        assertEquals(1, pager.getCurrentItem());

        DynamicFragment dynamic = new DynamicFragment();
        FocusFragment focus = new FocusFragment();
        // commitNow attaches both fragments at once, so their views exist for the lookups below.
        mine.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dynamic).add(android.R.id.content, focus).commitNow();
        final ListView topics = (ListView) dynamic.getView().findViewById(R.id.listview);
        // The latest-topics list fills from the server, and tapping its first row opens that topic
        // in WebDetailViewActivity.
        waitFor("latest topics", () -> topics.getAdapter().getCount() > 0);
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        assertTrue(opened(mine, WebDetailViewActivity.class).getStringExtra("urlstr").contains("postTopicDetails.html?id=T"));
        final WebView focusWeb = (WebView) focus.getView().findViewById(R.id.treatfrag);
        waitFor("my focus", () -> loaded(focusWeb) != null);
        assertTrue(page(loaded(focusWeb)).contains("我的关注"));
    }

    @Test
    public void webViewParamsBridgeAndMenu() throws Exception {
        UserBean user = login("13800000001", "123456");
        String url = JDHttpClient.getHost() + "/h5/visitGuide.html";
        Intent start = new Intent(Pages.app(), WebViewActivity.class).putExtra("urlstr", url).putExtra("name", "就诊指南");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_page);
        // WebViewActivity appends token, navHead=aly, hospitalId=19 and bbsToken to the URL it is
        // given. A null bbsToken becomes an empty value, so the URL ends in bbsToken=.
        assertEquals(url + "?token=" + user.getToken() + "&navHead=aly&hospitalId=19&bbsToken=" + (user.getBbsToken() == null ? "" : user.getBbsToken()), loaded(web));
        assertEquals("就诊指南", ((TextView) activity.findViewById(R.id.tb_title)).getText().toString());
        assertTrue(page(loaded(web)).contains("挂号、候诊"));

        ShadowWebView shadow = shadowOf(web);
        // The title callback is fired by hand, and no check follows it.
        shadow.getWebChromeClient().onReceivedTitle(web, "就诊指南");
        // a link to another site opens outside the app, and the page stays
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(loaded(web).startsWith(url));
        // The right toolbar image opens a popup menu whose share entry starts ShareActivity.
        click(activity.findViewById(R.id.tb_right_img));
        android.widget.PopupWindow pop = shadowOf(Pages.app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        click(pop.getContentView().findViewById(R.id.share_tv));
        opened(activity, ShareActivity.class);

        // This bridge call puts the address in a url extra, not urlstr.
        activity.nativeOpenURL(url, "指南");
        Intent detail = opened(activity, WebDetailViewActivity.class);
        assertEquals(url, detail.getStringExtra("url"));
        WebDetailViewActivity detailScreen = Robolectric.buildActivity(WebDetailViewActivity.class, detail).setup().get();
        assertEquals(url, loaded((WebView) detailScreen.findViewById(R.id.socialfrag)));
        // backToList closes the web screen.
        activity.backToList();
        assertTrue(activity.isFinishing());

        // ShopPageActivity loads its urlstr as given, without the parameters WebViewActivity adds.
        Intent shop = new Intent(Pages.app(), ShopPageActivity.class).putExtra("urlstr", url).putExtra("name", "商城");
        ShopPageActivity shopScreen = Robolectric.buildActivity(ShopPageActivity.class, shop).setup().get();
        assertEquals(url, loaded((WebView) shopScreen.findViewById(R.id.shoppageweb)));

        // started without a page, it opens empty
        Robolectric.buildActivity(WebViewActivity.class, new Intent(Pages.app(), WebViewActivity.class)).setup();
    }
}
