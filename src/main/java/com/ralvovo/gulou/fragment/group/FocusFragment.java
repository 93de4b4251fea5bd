package com.ralvovo.gulou.fragment.group;

import android.os.Bundle;

import com.ralvovo.gulou.constants.WebURLConstants;

/**
 * The forum page of the topics the user follows (MY_FOCUS_URL): TopicFragment's web view, with its
 * token parameters and JS bridge, on that page.
 */
public class FocusFragment extends TopicFragment {
    public FocusFragment() {
        Bundle args = new Bundle();
        args.putString("url", WebURLConstants.MY_FOCUS_URL);
        setArguments(args);
    }
}
