/*
 * Sends named events with small property maps to Mixpanel. init must run first; until it does,
 * every event is silently dropped.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 室内地图的统计事件（Mixpanel）
 */
public class MixpanelEvent {

    private static MixpanelAPI mixpanel;

    private MixpanelEvent() {
    }

    public static void init(Context context, String token) {
        mixpanel = MixpanelAPI.getInstance(context, token);
    }

    private static void track(String event, Object... keyValues) {
        if (mixpanel == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            // Arguments are read as key and value pairs: ("in", true) becomes {"in": true}, and an
            // unpaired last argument is ignored.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Each key must be a String, or the cast throws.
                props.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, but the event is still sent with the pairs added
            // before it.
            e.printStackTrace();
        }
        mixpanel.track(event, props);
    }

    public static void search(String query, int count, String type) {
        track("Search", "query", query, "count", count, "type", type);
    }

    public static void isInThisMap(boolean inThisMap) {
        track("In This Map", "in", inThisMap);
    }

    public static void timeLocationFixTrack() {
        track("Location Fix");
    }

    public static void locShareMyLocation() {
        track("Share My Location");
    }

    public static void timeLoadMapTrack(boolean success) {
        track("Load Map", "success", success);
    }

    public static void locShare(String channel, String kind) {
        track("Location Share", "channel", channel, "kind", kind);
    }
}
