/*
 * Shared base of the search-screen panels: withArgs stores the project id and search type in the
 * fragment's arguments, and OnTagTapListener reduces the tag callbacks to a single tap.
 */
package com.quarovia.ipsmap.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quarovia.ipsmap.ui.widget.TagView;

/**
 * 搜索页的面板（分类、历史）：都以项目和搜索类型为参数创建
 */
abstract class SearchPanelFragment extends Fragment {

    static final String ARG_PROJECT_ID = "project_id";
    static final String ARG_SEARCH_TYPE = "search_type";

    /**
     * Generic so each subclass's factory method gets its own type back without a cast.
     */
    static <F extends SearchPanelFragment> F withArgs(F fragment, String projectId, String searchType) {
        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_ID, projectId);
        args.putString(ARG_SEARCH_TYPE, searchType);
        fragment.setArguments(args);
        return fragment;
    }

    /** 点一个标签；长按和点一样，标签不能删 */
    abstract static class OnTagTapListener implements TagView.OnTagClickListener {
        @Override
        public void onTagLongClick(int position, String text) {
            onTagClick(position, text);
        }

        /**
         * Tags in these panels offer no remove action, so this callback does nothing.
         */
        @Override
        public void onTagRemoveClick(int position) {
        }
    }
}
