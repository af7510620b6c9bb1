/*
 * Declares a final checked exception built only from a message string.
 */
package org.apache.cordova.b;

public final class d extends Exception {
  public d(String message) {
    super(message);
  }
}
