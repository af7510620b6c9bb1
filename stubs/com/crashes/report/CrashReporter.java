// Stand-in for the crash-report service: logs what it is given under the tag "CrashReporter".
package com.crashes.report;

import android.util.Log;

import java.util.Map;

public class CrashReporter {
    public static void log(String message) {
        Log.i("CrashReporter", message);
    }

    public static void logException(Map metadata, Throwable throwable) {
        Log.i("CrashReporter", metadata + " " + throwable, throwable);
    }
}
