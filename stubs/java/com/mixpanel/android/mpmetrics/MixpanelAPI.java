package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mixpanel Android SDK's MixpanelAPI (not served here): only the members the
 * indoor-map library calls. Events are not sent anywhere; each tracked event is written to the log.
 */
public class MixpanelAPI {

    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final String token;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = INSTANCES.get(token);
        if (api == null) {
            api = new MixpanelAPI(token);
            INSTANCES.put(token, api);
        }
        return api;
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("Mixpanel", token + " " + eventName + " " + properties);
    }
}
