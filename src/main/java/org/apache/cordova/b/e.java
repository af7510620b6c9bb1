/*
 * Declares a final checked exception whose message getMessage later returns.
 */
package org.apache.cordova.b;

public final class e extends Exception {
  public e(String message) {
    super(message);
  }
}
