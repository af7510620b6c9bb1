/*
 * Handles a request to a URL and answers through a callback identified by its id.
 */
package com.belsavik.app.core.services;

public interface RequestHandler {
    boolean handle(String url, String data, ResponseCallback callback, String callbackId);
}
