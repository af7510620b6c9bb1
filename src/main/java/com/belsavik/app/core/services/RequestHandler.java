package com.belsavik.app.core.services;

/**
 * Handles a request and delivers its result through the callback.
 */
public interface RequestHandler {
    boolean handle(String str, String str2, ResponseCallback responseCallback, String str3);
}
