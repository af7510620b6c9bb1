package com.belsavik.app.core.services.session;

import com.belsavik.platform.services.PropertyStore;

/**
 * The broker session: the token store that the last reply carried.
 */
public interface Session {
    void storeSessionToken(PropertyStore store);

    PropertyStore getData();

    String getSessionToken();

    void clearSessionToken();

    PropertyStore getUserValidation();
}
