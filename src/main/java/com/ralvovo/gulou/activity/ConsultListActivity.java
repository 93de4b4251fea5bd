/*
 * Builds a five-tab pager of the user's consult lists, with one fragment per server status filter
 * and a title from TITLES at the same position. Before the pager is set up, it publishes the
 * user's avatar URL through the static headImg so the list pages can draw it.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.fragment.consult.AllConsultListFragment;
import com.ralvovo.gulou.fragment.consult.RepliedConsultListFragment;
import com.ralvovo.gulou.fragment.consult.UnpayFragment;
import com.ralvovo.gulou.fragment.consult.WaitConsultListFragment;
import com.ralvovo.gulou.fragment.consult.WithdrawConsultListFragment;
import com.ralvovo.gulou.utils.JDUtils;

/**
 * 问诊记录: the user's consults in five tabs, each a list paged by the server's currentStatus
 * filter ("" all, "-1" unpaid, "0" waiting for a reply, "1,2" replied, "3,4" returned).
 */
public class ConsultListActivity extends BaseActivity {
    /** The user's avatar URL, drawn beside each of the user's questions in the lists. */
    public static String headImg;

    /**
     * These titles are looked up by page position, so they must stay in step with the pages array:
     * index 0 is all and index 4 is returned.
     */
    private static final String[] TITLES = {"全部", "待付款", "待回复", "已回复", "已退回"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_list);
        showCustomView("TOPTITLE", "问诊记录", true, false);
        UserBean user = application.userManager.getUserBean();
        // headImg stays null when no user is logged in; otherwise the stored image path becomes a
        // full remote URL.
        headImg = user == null ? null : JDUtils.getRemoteImagePath(user.getImgUrl());

        final Fragment[] pages = {
                AllConsultListFragment.newInstance(""),
                UnpayFragment.newInstance("-1"),
                WaitConsultListFragment.newInstance("0"),
                RepliedConsultListFragment.newInstance("1,2"),
                WithdrawConsultListFragment.newInstance("3,4")};
        ViewPager pager = (ViewPager) findViewById(R.id.consult_list_pager);
        // A limit equal to the page count keeps every other page attached while the user moves
        // between tabs, instead of tearing it down.
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.consult_list_tabs)).setupWithViewPager(pager);
    }
}
