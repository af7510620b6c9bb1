// Stand-in for the Cordova framework that hosts the plugins: its log.
package org.apache.cordova.a;

import android.util.Log;

public class c {
    public static void a(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
