package com.belsavik.app.core.services.launch;

/**
 * Opens other applications by scheme and deep link.
 */
public interface AppLauncher {
    boolean canHandle(String scheme, String deepLink);

    boolean launchOrFallback(String scheme, String deepLink, String fallbackUri);
}
