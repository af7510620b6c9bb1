/*
 * Loads and stores named byte resources, and answers callbacks for a key. load can throw
 * ResourceNotFoundException or IOException. AppInfoStore keeps its app-information record through
 * this interface.
 */
package com.belsavik.app.core.services;

import com.belsavik.app.core.services.storage.ResourceNotFoundException;
import com.belsavik.platform.services.PropertyStore;

import java.io.IOException;

public interface ResourceStore {
    byte[] load(String name) throws ResourceNotFoundException, IOException;

    void respond(ResponseCallback callback, String callbackId, String key);

    void respondWithBody(ResponseCallback callback, String callbackId, String key, PropertyStore value);

    void store(String name, byte[] bytes) throws IOException;
}
