package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.fragment.BackHandlerInterface;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.fragment.IndexFragment;
import com.ralvovo.gulou.fragment.MeFragment;
import com.ralvovo.gulou.fragment.group.SocialFragment;
import com.ralvovo.gulou.fragment.index.ConsultFragment;
import com.ralvovo.gulou.widget.MainNavigateTabBar;

/**
 * The main screen and launcher: a bottom tab bar over the tabs home (index 0, IndexFragment),
 * doctors (1, ConsultFragment), forum (3, SocialFragment) and me (4, MeFragment); index 2 is kept
 * for the consult tab. Each tab fragment is made on its first show and then hidden and shown. Home
 * draws its own search bar (search_pannel) instead of the toolbar; the doctors and forum tabs set
 * the toolbar themselves.
 */
public class MainActivity extends BaseActivity implements BackHandlerInterface {
    public static final int TAB_HOME = 0, TAB_DOCTORS = 1, TAB_FORUM = 3, TAB_ME = 4;
    private static final String TAB_TAG = "tab";

    private MainNavigateTabBar navTab;
    private View searchPanel;
    private final BaseFragment[] tabs = new BaseFragment[5];
    private BaseFragment curFragment;
    private BaseFragment backFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchPanel = findViewById(R.id.search_pannel);
        navTab = (MainNavigateTabBar) findViewById(R.id.main_tab_bar);
        navTab.setOnTabSelectedListener(new MainNavigateTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                showTab(index);
            }
        });
        if (savedInstanceState != null) {
            // re-created: the fragment manager has put the old tabs back; take them over, hidden
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < tabs.length; i++) {
                tabs[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAG + i);
                if (tabs[i] != null) ft.hide(tabs[i]);
            }
            ft.commitNow();
            navTab.clearCheck();
        }
        navTab.setTabCurrenItem(TAB_HOME);
    }

    public MainNavigateTabBar getNavTab() {
        return navTab;
    }

    public BaseFragment getCurFragment() {
        return curFragment;
    }

    private void showTab(int index) {
        if (tabs[index] == null) {
            String title = getResources().getStringArray(R.array.main_tabs)[index];
            switch (index) {
                case TAB_HOME: tabs[index] = IndexFragment.newInstance(title); break;
                case TAB_DOCTORS: tabs[index] = ConsultFragment.newInstance(title); break;
                case TAB_FORUM: tabs[index] = SocialFragment.newInstance(title); break;
                case TAB_ME: tabs[index] = MeFragment.newInstance(title); break;
                default: return;
            }
        }
        switchContent(curFragment, tabs[index]);
        // The home search bar is part of this layout: it shows only over home, which has no toolbar.
        searchPanel.setVisibility(index == TAB_HOME ? View.VISIBLE : View.GONE);
        if (index == TAB_HOME) hideToolbar();
        if (index == TAB_ME) showCustomView(MODE_TITLE, getString(R.string.tab_me), false, false);
    }

    /** Hides from (if any) and shows to, adding it to the tab frame on its first show. */
    public void switchContent(Fragment from, Fragment to) {
        if (from == to) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (from != null) ft.hide(from);
        if (to.isAdded()) ft.show(to); else ft.add(R.id.main_content, to, TAB_TAG + indexOf(to));
        ft.commitNow();
        if (to instanceof BaseFragment) curFragment = (BaseFragment) to;
    }

    private int indexOf(Fragment f) {
        for (int i = 0; i < tabs.length; i++) if (tabs[i] == f) return i;
        return -1;
    }

    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        backFragment = currentFragment;
    }

    @Override
    public void onBackPressed() {
        if (backFragment != null && backFragment.onBackPress()) return;
        super.onBackPressed();
    }
}
