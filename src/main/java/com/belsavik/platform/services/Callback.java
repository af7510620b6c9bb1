/*
 * Argument-free action that SystemServices.startTimer runs once its timer expires.
 */
package com.belsavik.platform.services;

public interface Callback {
    void run();
}
