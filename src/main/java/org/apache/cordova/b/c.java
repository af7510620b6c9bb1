/*
 * Declares a final checked exception built only from a message string.
 */
package org.apache.cordova.b;

public final class c extends Exception {
  public c(String message) {
    super(message);
  }
}
