package com.belsavik.app.core.services.storage;

/**
 * No resource is stored under the name asked for.
 */
public final class ResourceNotFoundException extends Exception {
    public ResourceNotFoundException(String name) {
        super(name);
    }
}
