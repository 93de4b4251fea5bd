package com.ralvovo.gulou.fragment.group;

import android.os.Bundle;

import com.ralvovo.gulou.constants.WebURLConstants;

/**
 * The forum page of the topics the user replied to (MY_REPLY_URL): TopicFragment's web view, with its
 * token parameters and JS bridge, on that page.
 */
public class ReplyFragment extends TopicFragment {
    public ReplyFragment() {
        Bundle args = new Bundle();
        args.putString("url", WebURLConstants.MY_REPLY_URL);
        setArguments(args);
    }
}
