/*
 * Builds PropertyStore replies in two shapes: an error as {"error":{"msg":reason}}, and a
 * key/value reply as {"key":id,"value":...}.
 */
package com.belsavik.app.core.services;

import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

public final class ResponseBuilder {
    public static PropertyStore errorResponse(String reason) {
        PropertyStore response = ServiceLocator.storeProvider.getStore();
        PropertyStore error = ServiceLocator.storeProvider.getStore();
        response.putStore("error", error);
        error.putString("msg", reason);
        return response;
    }

    public static PropertyStore keyValueResponse(String id, PropertyStore value) {
        PropertyStore response = ServiceLocator.storeProvider.getStore();
        response.putString("key", id);
        // A null value leaves the "value" entry out, so the reply carries only the key.
        if (value != null) {
            response.putStore("value", value);
        }
        return response;
    }

    public static void respondWithError(ResponseCallback delegate, String contextId, String reason) {
        // With no delegate to answer, the reason goes to the crash reporter instead of being lost
        // silently.
        if (delegate == null) {
            ServiceLocator.crashReporter.report("NullDelegate: " + reason);
        } else {
            delegate.onResult(errorResponse(reason), contextId);
        }
    }
}
