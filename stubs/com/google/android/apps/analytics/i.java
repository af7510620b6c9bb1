// Stand-in for the analytics tracker service: logs what it is given under the tag
// "AnalyticsTracker".
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class i {
    private static final i instance = new i();

    public static i a() {
        return instance;
    }

    public void a(String account, Context context) {
        Log.i("AnalyticsTracker", "start " + account);
    }

    public void a(String url) {
        Log.i("AnalyticsTracker", "pageView " + url);
    }

    public void a(String category, String action, String label, int value) {
        Log.i("AnalyticsTracker", "event " + category + " " + action + " " + label + " " + value);
    }

    public void a(int index, String name, String value, int scope) {
        Log.i("AnalyticsTracker", "customVariable " + index + " " + name + " " + value + " " + scope);
    }
}
