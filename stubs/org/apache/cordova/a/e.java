// Stand-in for the Cordova framework that hosts the plugins: the plugin base class.
package org.apache.cordova.a;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class e {
    /** The host, set when the plugin is added. */
    public a_2 s;

    /** The view the plugin answers the page through, set when the plugin is added. */
    public CordovaWebView webView;

    public abstract i a(String action, JSONArray args, String callbackId);

    /** Sends a success with the message to the page. */
    public void a(JSONObject message, String callbackId) {
        webView.sendCallback(callbackId, j.OK, message, false);
    }
}
