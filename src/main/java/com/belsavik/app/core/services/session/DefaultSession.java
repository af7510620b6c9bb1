package com.belsavik.app.core.services.session;

import com.belsavik.platform.Platform;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

/**
 * Keeps the session token store in memory.
 */
public final class DefaultSession implements Session {
    private PropertyStore data;

    @Override
    public final synchronized void storeSessionToken(PropertyStore store) {
        data = store;
    }

    @Override
    public final synchronized PropertyStore getData() {
        return data;
    }

    @Override
    public final synchronized String getSessionToken() {
        return data == null ? null : data.getString("sessionToken");
    }

    @Override
    public final synchronized void clearSessionToken() {
        data = null;
    }

    /**
     * {"isValid": true} while a token is held whose expiry, when given, is still ahead. The token
     * itself is never returned.
     */
    @Override
    public final synchronized PropertyStore getUserValidation() {
        boolean valid = getSessionToken() != null
                && (!data.contains("sessionTokenExpiry")
                        || data.getLong("sessionTokenExpiry") > Platform.clock.getTimeMillis());
        PropertyStore result = ServiceLocator.storeProvider.getStore();
        result.putBoolean("isValid", valid);
        return result;
    }
}
