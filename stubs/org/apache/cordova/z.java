// Stand-in for the Cordova framework that hosts the plugins: its WebViewClient.
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.a.a_2;

public class z extends WebViewClient {
    public z(a_2 cordova, CordovaWebView webView) {
    }
}
