package com.belsavik.app.core.services;

/**
 * The device's fingerprint, and a check of a stored one against it.
 */
public interface Fingerprint {
    String getFingerprint();

    boolean matchesFingerprint(String category, String fingerprint);
}
