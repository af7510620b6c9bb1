/*
 * Builds the "header" sub-store attached to outgoing requests and tests responses for success.
 * withHeaders replaces any existing header with the session parameters, then adds the app id and
 * session token when known. It moves the build path and date under additionalInfo and copies the
 * build brand to brandId. Last, it copies a few client fields from the header the caller passed
 * in.
 */
package com.belsavik.app.request;

import com.belsavik.app.core.web.state.SessionRegistry;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.Platform;

/**
 * Java API for adding standard header data to a request.
 */
public final class RequestHeaders {
    public static PropertyStore withHeaders(PropertyStore data) {
        if (data == null) {
            // With no store given, a fresh one is used, and it is the store returned.
            data = ServiceLocator.storeProvider.getStore();
        }
        // Read before the header is replaced below, so the caller's userAgent, locale and similar
        // fields survive the replacement.
        PropertyStore input = data.getStore("header");

        data.putStore("header", Platform.sessionInfo.toParams());
        PropertyStore header = data.getStore("header");

        String appId = SessionRegistry.appInfo.getAppId();
        if (appId != null) {
            header.putString("appId", appId);
        }
        PropertyStore session = SessionRegistry.session.getData();
        if (session != null && session.contains("sessionToken")) {
            header.putString("sessionToken", session.getString("sessionToken"));
        }
        header.putStore("additionalInfo", ServiceLocator.storeProvider.getStore());
        // These reads must come before the removals below, which drop the build fields from the
        // header's top level once they are copied.
        header.getStore("additionalInfo").putString("buildRepopath", header.getString("buildRepopath"));
        header.getStore("additionalInfo").putString("buildDate", header.getString("buildDate"));
        header.putString("brandId", header.getString("buildBrand"));
        if (header.contains("buildRepopath")) {
            header.remove("buildRepopath");
        }
        if (header.contains("buildDate")) {
            header.remove("buildDate");
        }
        // False when the caller's store had no header, so no client fields are copied then.
        if (input instanceof PropertyStore) {
            if (!header.contains("appId")) {
                header.putString("temporaryAppId", input.getString("temporaryAppId"));
            }
            header.putString("userAgent", input.getString("userAgent"));
            header.putString("htmlVersion", input.getString("htmlVersion"));
            header.putString("locale", input.getString("locale"));
        }
        return data;
    }

    public static boolean isSuccess(PropertyStore response) {
        // A null response, or any status other than exactly "success", counts as failure.
        return response != null && SUCCESS_STATUS.equals(response.getString("status"));
    }

    private static final String SUCCESS_STATUS = "success";
}
