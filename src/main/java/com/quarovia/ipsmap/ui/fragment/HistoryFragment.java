/*
 * Shows the saved search history as tappable tags and turns a tap into a search on the hosting
 * screen. refreshHistory reads a JSON array of strings from local storage, reverses it so the
 * array's last entry comes first, and hands the list to the tag layout. A tag tap writes its text
 * into the activity's search box and fires that box's search action. refreshHistory can be called
 * again at any time once the view exists.
 */
package com.quarovia.ipsmap.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.location.ipsmap.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的历史面板：点一条历史，像在搜索框里输入它再按搜索一样
 */
public class HistoryFragment extends SearchPanelFragment {

    private TagContainerLayout historyLayout;

    public static HistoryFragment newInstance(String projectId, String searchType) {
        return withArgs(new HistoryFragment(), projectId, searchType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ipsmap_fragment_history, container, false);
        historyLayout = view.findViewById(R.id.tag_history);
        // The listener must be set before refreshHistory below, because the layout attaches it
        // only to tags it creates afterwards.
        historyLayout.setOnTagClickListener(new OnTagTapListener() {
            @Override
            public void onTagClick(int position, String text) {
                // 和输入后按搜索一样：填进搜索框，走搜索框的搜索动作
                EditText searchInput = getActivity().findViewById(R.id.et_search);
                searchInput.setText(text);
                // Runs the box's own editor-action listener, so the search takes the same path as
                // pressing search on the keyboard.
                searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        });
        refreshHistory();
        return view;
    }

    /** 从本地存储重新读历史（最新的在前） */
    public void refreshHistory() {
        // Before onCreateView there is no layout yet, so an early call does nothing.
        if (historyLayout == null) {
            return;
        }
        List<String> history = new ArrayList<>();
        String json = SpUtils.getSearchHistoryJson(getContext());
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                // Walks from the last index down; stored entries ["a","b","c"] become the tags c,
                // b, a.
                for (int i = array.length() - 1; i >= 0; i--) {
                    history.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        historyLayout.setTags(history);
    }
}
