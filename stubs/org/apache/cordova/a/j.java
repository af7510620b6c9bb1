// Stand-in for the Cordova framework that hosts the plugins: the status of a plugin result.
package org.apache.cordova.a;

public enum j {
    OK, ERROR, NO_RESULT, JSON_EXCEPTION, INVALID_ACTION
}
