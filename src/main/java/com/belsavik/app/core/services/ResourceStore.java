package com.belsavik.app.core.services;

import com.belsavik.app.core.services.storage.ResourceNotFoundException;
import com.belsavik.platform.services.PropertyStore;

import java.io.IOException;

/**
 * Named byte storage. load reports a missing name with ResourceNotFoundException.
 */
public interface ResourceStore {
    byte[] load(String str) throws ResourceNotFoundException, IOException;

    void respond(ResponseCallback responseCallback, String str, String str2);

    void respondWithBody(ResponseCallback responseCallback, String str, String str2, PropertyStore propertyStore);

    void store(String str, byte[] bArr) throws IOException;
}
