package com.belsavik.app.android.services;

import android.content.Context;

import com.belsavik.app.android.services.database.DatabaseHelper;
import com.belsavik.platform.services.RecordStore;
import com.belsavik.platform.services.RecordStoreFactory;

/**
 * Creates record stores backed by {@link DatabaseHelper}.
 */
public final class StorageFactory
implements RecordStoreFactory
{
    /** Need the context to create the record store. */
    private Context context;

    /**
     * Creates a factory that opens stores with the given context.
     */
    public StorageFactory( final Context context )
    {
        // The context is held for the factory's whole life.
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    public final RecordStore openStore( final String name )
    {
        // Each call opens a new DatabaseHelper; two calls with the same name give separate
        // objects.
        return new DatabaseHelper( context, name );
    }
}
