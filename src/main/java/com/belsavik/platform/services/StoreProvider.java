package com.belsavik.platform.services;

/**
 * Provides Property Stores.
 */
public interface StoreProvider {

    /**
     * Get a Property Store by its key.
     * 
     * @param key
     *            the Store's key or id.
     * @return the Property Store.
     */
    PropertyStore getStore( String key );

    /**
     * Get a Property Store.
     * 
     * @return A Property Store.
     */
    PropertyStore getStore();
}
