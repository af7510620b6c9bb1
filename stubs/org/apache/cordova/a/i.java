// Stand-in for the Cordova framework that hosts the plugins: a plugin result.
package org.apache.cordova.a;

public class i {
    public final j status;

    public boolean keepCallback;

    public i(j status) {
        this.status = status;
    }

    public void a(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
