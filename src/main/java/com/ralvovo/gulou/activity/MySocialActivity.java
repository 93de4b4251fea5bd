/*
 * Shows three TopicFragment pages in a ViewPager, one per URL in a list, and keeps them in step
 * with three radio buttons inside the toolbar. Swiping to a page checks the button at the same
 * index; a check change reported through setCbClickListener recolors all three buttons and moves
 * the pager. The list order, pager positions 0 to 2 and the three button ids must stay aligned,
 * since both switches map them by fixed position.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.constants.WebURLConstants;
import com.ralvovo.gulou.fragment.BackHandlerInterface;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.fragment.group.TopicFragment;

import java.util.ArrayList;
import java.util.List;

public class MySocialActivity extends BaseActivity implements BackHandlerInterface {

    private Toolbar toolbar;
    /**
     * Found inside the toolbar rather than the activity layout; both listeners below use them.
     */
    private RadioButton rb1, rb2, rb3;
    @BindView(R.id.social_viewpager)
    ViewPager pager;
    private SocialPageAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_social);
        ButterKnife.bind(this);
        // Insertion order fixes each page's position: the first URL feeds page 0, and so on.
        List<String> list = new ArrayList<>();
        list.add(WebURLConstants.MY_TOPIC_URL);
        list.add(WebURLConstants.MY_FOCUS_URL);
        list.add(WebURLConstants.MY_REPLY_URL);
        // The buttons can only be found after the toolbar view is fetched and cast to Toolbar.
        toolbar = (Toolbar) getToolBarView();
        rb1 = (RadioButton) toolbar.findViewById(R.id.rb_tiezi);
        rb2 = (RadioButton) toolbar.findViewById(R.id.rb_guanzhu);
        rb3 = (RadioButton) toolbar.findViewById(R.id.rb_huifu);
        pageAdapter = new SocialPageAdapter(getSupportFragmentManager(), list);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 are ignored, matching the three URLs in the list.
                switch (position) {
                    case 0:
                        rb1.setChecked(true);
                        break;
                    case 1:
                        rb2.setChecked(true);
                        break;
                    case 2:
                        rb3.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(pageAdapter);
        showCustomView(getResources().getStringArray(R.array.my_social), 0);
        // The chosen button gets the theme color and the other two white, then the pager jumps to
        // that button's page.
        setCbClickListener(new ChangeWeb() {
            @Override
            public void onItemChanged(RadioGroup group, int resourceId) {
                switch (resourceId) {
                    case R.id.rb_tiezi:
                        rb1.setTextColor(getResources().getColor(R.color.color_theme));
                        rb2.setTextColor(getResources().getColor(R.color.white));
                        rb3.setTextColor(getResources().getColor(R.color.white));
                        pager.setCurrentItem(0);
                        break;
                    case R.id.rb_guanzhu:
                        rb1.setTextColor(getResources().getColor(R.color.white));
                        rb2.setTextColor(getResources().getColor(R.color.color_theme));
                        rb3.setTextColor(getResources().getColor(R.color.white));
                        pager.setCurrentItem(1);
                        break;
                    case R.id.rb_huifu:
                        rb1.setTextColor(getResources().getColor(R.color.white));
                        rb2.setTextColor(getResources().getColor(R.color.white));
                        rb3.setTextColor(getResources().getColor(R.color.color_theme));
                        pager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    /**
     * Left empty, so a fragment reporting itself as current is not tracked here.
     */
    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {

    }

    /**
     * FragmentPagerAdapter keeps built fragments in the FragmentManager and calls getItem only for
     * a position it has not created yet.
     */
    private class SocialPageAdapter extends FragmentPagerAdapter {
        List<String> args;

        public SocialPageAdapter(FragmentManager fm, List<String> args) {
            super(fm);
            this.args = args;
        }


        @Override
        public int getCount() {
            // Page count follows the list size, three as filled in onCreate.
            return args.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment from the URL at index i.
            return TopicFragment.newInstance(args.get(i));
        }
    }
}
