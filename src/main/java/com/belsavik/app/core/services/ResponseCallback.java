/*
 * Receives a result store together with the callback id of its request.
 */
package com.belsavik.app.core.services;

import com.belsavik.platform.services.PropertyStore;

public interface ResponseCallback {
    void onResult(PropertyStore response, String callbackId);
}
