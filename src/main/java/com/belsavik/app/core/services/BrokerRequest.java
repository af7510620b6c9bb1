/*
 * Wraps the encrypted broker request so that the reply goes through one path, whether it succeeds
 * or fails. It moves any session token in the reply header into SessionRegistry.session, or clears
 * the held token when the header lacks one. It then hands the callback a result built from fresh
 * property stores.
 */
package com.belsavik.app.core.services;

import com.belsavik.app.core.web.state.SessionRegistry;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.net.request.EncryptedPaymentRequest;
import com.belsavik.platform.util.ByteUtils;

/**
 * Sends through EncryptedPaymentRequest with AppServices.cryptoHelper. The reply reaches the callback
 * as {"xhr": {...}, "status": "success" or "error"}.
 */
public final class BrokerRequest extends EncryptedPaymentRequest {
    private ResponseCallback callback;

    public BrokerRequest(ResponseCallback callback, String name, String endpoint, String url, String body) {
        super(AppServices.cryptoHelper, name, endpoint, url, body);
        this.callback = callback;
    }

    @Override
    public final String getUrl() {
        // Trace: ".../broker/pay" becomes ".../broker/enc/pay".
        return ByteUtils.replace(this.url, "/broker/", "/broker/enc/");
    }

    @Override
    public final void onFailure(String correlationId) {
        // A failure becomes a null response with status 0, so the callback gets status "error" and
        // no responseText.
        onResponse(correlationId, null, 0);
    }

    @Override
    public final void onResponse(String correlationId, Object response, int status) {
        String responseText = null;
        // A response that is not a String is treated as having no body.
        if (response instanceof String) {
            responseText = (String) response;
        }
        PropertyStore output = ServiceLocator.storeProvider.getStore();
        // A fresh store collects only the token fields before it is passed to storeSessionToken.
        PropertyStore session = ServiceLocator.storeProvider.getStore();
        if (responseText != null) {
            PropertyStore body = ServiceLocator.storeProvider.getStore(responseText);
            if (body.contains("header")) {
                PropertyStore header = body.getStore("header");
                // Session token details are moved from the response header into the session.
                if (header.contains("sessionToken")) {
                    session.putString("sessionToken", header.getString("sessionToken"));
                    if (header.contains("sessionTokenExpiry")) {
                        long expiry = header.getLong("sessionTokenExpiry");
                        // An expiry read as Long.MIN_VALUE is not copied into the session.
                        if (expiry != Long.MIN_VALUE) {
                            session.putLong("sessionTokenExpiry", expiry);
                        }
                        // The token fields are removed from the header before the body is passed
                        // on.
                        header.remove("sessionTokenExpiry");
                    }
                    SessionRegistry.session.storeSessionToken(session);
                    header.remove("sessionToken");
                } else if (SessionRegistry.session.getSessionToken() != null) {
                    header.putString("accountInfo", "invalid");
                    SessionRegistry.session.clearSessionToken();
                }
            }
            output.putString("responseText", body.getId());
        }
        output.putInt("status", status);
        PropertyStore result = ServiceLocator.storeProvider.getStore();
        result.putStore("xhr", output);
        // Any status other than 200, including 0 from onFailure, reports "error".
        if (status != 200) {
            responseText = "error";
        } else {
            responseText = "success";
        }
        result.putString("status", responseText);
        this.callback.onResult(result, correlationId);
    }
}
