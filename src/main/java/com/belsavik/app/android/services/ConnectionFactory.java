/*
 * Hands out PropertyStore instances backed by JsonDocument, either empty or parsed from JSON text.
 */
package com.belsavik.app.android.services;

import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.StoreProvider;

public final class ConnectionFactory implements StoreProvider {

    @Override
    public final PropertyStore getStore() {
        return new JsonDocument();
    }

    @Override
    public final PropertyStore getStore(final String jsonText) {
        // Any exception while parsing is swallowed, so bad text yields null.
        try {
            return new JsonDocument(jsonText);
        } catch (Exception e) {
        }
        return null;
    }
}
