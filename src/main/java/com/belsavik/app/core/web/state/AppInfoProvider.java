/*
 * Provides read and write access to a single app id string.
 */
package com.belsavik.app.core.web.state;

public interface AppInfoProvider {
    String getAppId();

    void setAppId(String appId);
}
