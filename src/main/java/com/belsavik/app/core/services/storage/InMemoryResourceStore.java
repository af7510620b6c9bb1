/*
 * Holds named byte arrays in memory and answers page callbacks with them. respondWithBody
 * serializes a PropertyStore, encrypts it under a fresh CryptoFactory key and stores the result
 * under the key, replying with the key and no value. respond decrypts a copy of the stored bytes,
 * parses them into a store and replies with that store.
 */
package com.belsavik.app.core.services.storage;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.services.ResourceStore;
import com.belsavik.app.core.services.ResponseBuilder;
import com.belsavik.app.core.services.ResponseCallback;
import com.belsavik.crypto.CryptoFactory;
import com.belsavik.platform.impl.CryptoHelper;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

/**
 * Named resources kept in memory. Values written through respondWithBody are kept encrypted.
 */
public final class InMemoryResourceStore implements ResourceStore {
    /**
     * Hashtable is synchronized and rejects null names and null values with a
     * NullPointerException.
     */
    private final Hashtable resources = new Hashtable();

    @Override
    public final byte[] load(String name) throws ResourceNotFoundException {
        byte[] bytes = (byte[]) resources.get(name);
        // A missing name throws instead of returning null, so callers must catch it; respond
        // checks containsKey before it loads.
        if (bytes == null) {
            throw new ResourceNotFoundException(name);
        }
        return bytes;
    }

    @Override
    public final void store(String name, byte[] bytes) {
        resources.put(name, bytes);
    }

    @Override
    public final void respondWithBody(ResponseCallback callback, String callbackId, String key, PropertyStore value) {
        try {
            store(key, AppServices.cryptoHelper.encryptPayload(value.toBytes(), CryptoFactory.createKey(), 0));
            // The stored value is not echoed back: the reply carries the key with a null value.
            // Any failure, including a null key or value, becomes the "RS Ex" error response
            // instead.
            callback.onResult(ResponseBuilder.keyValueResponse(key, null), callbackId);
        } catch (Exception e) {
            ResponseBuilder.respondWithError(callback, callbackId, "RS Ex");
        }
    }

    /**
     * Answers the key alone when nothing was written under it.
     */
    @Override
    public final void respond(ResponseCallback callback, String callbackId, String key) {
        try {
            PropertyStore value = null;
            if (resources.containsKey(key)) {
                // Decryption may work in place, so it reads a copy.
                ByteArrayInputStream in = CryptoHelper.decryptToStream(load(key).clone());
                byte[] text = new byte[in.available()];
                in.read(text);
                value = ServiceLocator.storeProvider.getStore(new String(text, "UTF8"));
            }
            callback.onResult(ResponseBuilder.keyValueResponse(key, value), callbackId);
        } catch (Exception e) {
            ResponseBuilder.respondWithError(callback, callbackId, "RS Ex");
        }
    }
}
