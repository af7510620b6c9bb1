/*
 * Declares a final checked exception whose only state is a detail message.
 */
package org.apache.cordova.b;

public final class b extends Exception {
  public b(String message) {
    super(message);
  }
}
