package com.belsavik.platform.services;

import java.util.Vector;

/**
 * Stores a list of byte arrays.
 */
public interface BufferProvider {

    byte[] getBlock( int index );

    /**
     * Get a list of entries.
     */
    Vector getEntries();

    /**
     * Remove all entries.
     */
    void clear();
}
