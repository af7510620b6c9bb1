package com.belsavik.platform.services;

import java.util.Vector;

/**
 * Stores a list of byte arrays.
 */
public interface BufferProvider {

    byte[] getBlock( int count );

    /**
     * Get a list of entries.
     */
    Vector getEntries();

    /**
     * Fill the list up again.
     */
    void refill();
}
