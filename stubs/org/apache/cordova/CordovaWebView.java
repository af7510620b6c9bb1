// Stand-in for the Cordova framework that hosts the plugins: the WebView that holds them by
// service name, runs the page's exec calls on them and sends each answer back to the page as a
// javascript callback line, which it also keeps.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.a.a_2;
import org.apache.cordova.a.e;
import org.apache.cordova.a.i;
import org.apache.cordova.a.j;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebView extends WebView {
    private final Map<String, e> plugins = new HashMap<String, e>();

    /** Every callback line sent to the page, in order. */
    public final List<String> callbacks = new ArrayList<String>();

    public CordovaWebView(Context context) {
        super(context);
    }

    public void addPlugin(String service, e plugin, a_2 host) {
        plugin.s = host;
        plugin.webView = this;
        plugins.put(service, plugin);
    }

    /** Runs the page's call of service.action and answers it unless the plugin answers later. */
    public void exec(String service, String action, String callbackId, String jsonArgs) {
        e plugin = plugins.get(service);
        i result;
        if (plugin == null) {
            result = new i(j.INVALID_ACTION);
        } else {
            try {
                result = plugin.a(action, new JSONArray(jsonArgs), callbackId);
            } catch (JSONException ex) {
                result = new i(j.JSON_EXCEPTION);
            }
        }
        if (result.status != j.NO_RESULT) {
            sendCallback(callbackId, result.status, null, result.keepCallback);
        }
    }

    public void sendCallback(String callbackId, j status, JSONObject message, boolean keepCallback) {
        String line = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", \"" + status + "\", "
                + message + ", " + keepCallback + ");";
        synchronized (callbacks) {
            callbacks.add(line);
        }
        loadUrl("javascript:" + line);
    }
}
