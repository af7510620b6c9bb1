/*
 * Gathers build and device details into a PropertyStore and skips any value that is null; it also
 * keeps one lazily generated session id for each instance. Build values come from localized
 * build-info keys, and device values come from system services.
 */
package com.belsavik.platform.impl;

import com.belsavik.util.StringCodec;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

public final class SessionInfo {

    /**
     * Package-private, so code in this package can read or preset it; once set it is never
     * regenerated.
     */
    String sessionId;

    private static void putIfPresent(PropertyStore ps, String property, String value) {
        // Null values are skipped, so the key is absent rather than stored as null.
        if (value != null) {
            ps.putString(property, value);
        }
    }

    public static String getBuildStage() {
        return ServiceLocator.buildInfo.localize("build.stage");
    }

    /**
     * Synchronized so that concurrent first calls generate only one id; every later call returns
     * the same string.
     */
    private synchronized final String getSessionId() {
        if (sessionId == null) {
            // Generate a new session id
            sessionId = StringCodec.encode(ServiceLocator.bufferProvider.getBlock(32));
        }
        return sessionId;
    }

    public final PropertyStore toParams() {
        PropertyStore params = ServiceLocator.storeProvider.getStore();

        putIfPresent(params, "buildStage", getBuildStage());
        putIfPresent(params, "buildBrand", ServiceLocator.buildInfo.localize("build.brand"));
        putIfPresent(params, "buildRepopath", ServiceLocator.buildInfo.localize("build.repopath"));
        putIfPresent(params, "buildDate", ServiceLocator.buildInfo.localize("build.date"));

        putIfPresent(params, "sessionId", getSessionId());
        putIfPresent(params, "uniqueId", ServiceLocator.systemServices.getUniqueId());
        // deviceId and platformName are both filled from getPlatformName.
        putIfPresent(params, "deviceId", ServiceLocator.systemServices.getPlatformName());

        putIfPresent(params, "deviceModel", ServiceLocator.systemServices.getDeviceModel());
        putIfPresent(params, "platformName", ServiceLocator.systemServices.getPlatformName());
        putIfPresent(params, "appVersion", ServiceLocator.systemServices.getAppVersion());

        putIfPresent(params, "wrapperVersion", ServiceLocator.buildInfo.localize("build.version"));

        return params;
    }
}
