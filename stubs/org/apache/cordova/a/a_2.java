// Stand-in for the Cordova framework that hosts the plugins (a shrunk build no registry serves):
// the host of a plugin.
package org.apache.cordova.a;

import android.app.Activity;

public interface a_2 {
    Activity b();
}
