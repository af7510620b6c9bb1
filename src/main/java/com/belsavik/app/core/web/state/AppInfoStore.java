/*
 * Keeps the app id cached in memory, backed by the "app-information" record in
 * AppServices.resourceStore. getAppId loads the record only on first need, and setAppId writes the
 * record before updating the cache. Both methods are synchronized, so loading and saving never
 * interleave on the cached field.
 */
package com.belsavik.app.core.web.state;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

public final class AppInfoStore implements AppInfoProvider {
    private String appId = null;

    /**
     * The expected document is {"0":{"appId":...,"id":0}}; a missing document or a missing "0"
     * entry gives null.
     */
    public static String parseAppId(PropertyStore document) {
        if (document != null) {
            PropertyStore data = document.getStore("0");
            if (data != null) {
                return data.getString("appId");
            }
        }
        return null;
    }

    public static PropertyStore toAppInfoDocument(String appId) {
        PropertyStore data = ServiceLocator.storeProvider.getStore();
        data.putString("appId", appId);
        data.putInt("id", 0);
        PropertyStore document = ServiceLocator.storeProvider.getStore();
        document.putStore("0", data);
        return document;
    }

    @Override
    public final synchronized String getAppId() {
        // The record is read only while nothing is cached and the record exists. A failure is
        // reported and leaves the id null, so the next call tries again.
        if (this.appId == null && ServiceLocator.systemServices.recordExists("app-information")) {
            try {
                byte[] bytes = AppServices.resourceStore.load("app-information");
                this.appId = parseAppId(ServiceLocator.storeProvider.getStore(new String(bytes, "UTF8")));
            } catch (Exception e) {
                ServiceLocator.crashReporter.reportException("getAI", e);
            }
        }
        return this.appId;
    }

    @Override
    public final synchronized void setAppId(String appId) {
        // A null id is ignored and leaves both the record and the cache unchanged.
        if (appId != null) {
            try {
                AppServices.resourceStore.store("app-information", toAppInfoDocument(appId).toBytes());
                // The cache changes only after the store succeeds.
                this.appId = appId;
            } catch (Exception e) {
                ServiceLocator.crashReporter.reportException("setAI", e);
            }
        }
    }
}
