package com.ralvovo.gulou.constants;

import com.ralvovo.gulou.http.JDHttpClient;

/**
 * The forum's H5 pages on the API server (setting api_base_url, JDHttpClient.getHost()). Each ends in
 * "bbsToken=", so the caller appends the user's forum token (and further "&name=value" pairs).
 */
public class WebURLConstants {
    private static final String FORUM = JDHttpClient.getHost() + "/app-forum/view/";

    /** My forum screen: my topics, the topics I follow, my replies. */
    public static final String MY_TOPIC_URL = FORUM + "myTopics.html?bbsToken=";
    public static final String MY_FOCUS_URL = FORUM + "myFocus.html?bbsToken=";
    public static final String MY_REPLY_URL = FORUM + "myReplies.html?bbsToken=";
    /** My collection (the "me" tab). */
    public static final String COLLECT_URL = FORUM + "collect.html?bbsToken=";
    /** The forum tab: the circle (all topics) and the recommended topics. */
    public static final String CICLE_URL = FORUM + "circle.html?bbsToken=";
    public static final String RECOMMEND_URL = FORUM + "recommend.html?bbsToken=";
}
