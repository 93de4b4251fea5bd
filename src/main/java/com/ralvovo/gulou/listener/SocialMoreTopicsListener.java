package com.ralvovo.gulou.listener;

/** "More" on the home screen's forum row: the host switches to the forum. */
public interface SocialMoreTopicsListener {
    void getMore();
}
