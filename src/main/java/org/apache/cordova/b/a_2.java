/*
 * Declares a final checked exception whose only state is a detail message.
 */
package org.apache.cordova.b;

public final class a_2 extends Exception {
  public a_2(String message) {
    super(message);
  }
}
