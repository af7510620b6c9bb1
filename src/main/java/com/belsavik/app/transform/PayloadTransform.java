package com.belsavik.app.transform;

import com.belsavik.platform.services.PropertyStore;

import java.io.IOException;

/**
 * Simple interface that can read an input {@link PropertyStore} and write it
 * to an output {@link PropertyStore}.
 */
public interface PayloadTransform {

    /**
     * Read an input {@link PropertyStore} and convert the data to an
     * output {@link PropertyStore} entry.
     *
     * @param  input
     *            The input store
     */
    public PropertyStore transform(PropertyStore input) throws IOException;
}
