/*
 * Fills two entries of the shared state array: entry 1 gets a fixed marker, and entry 4 gets the
 * device serial, read through reflection.
 */
package com.belsavik.app.android.services;

import com.belsavik.app.core.services.AbstractFingerprintState;

/**
 * Android specific device info.
 */
public final class DeviceInfo
extends AbstractFingerprintState
{

    /** {@inheritDoc} */
    @Override
    protected final void fillState( final String[] state )
    {
        state[1] = "A";

        // Any failure, including a missing field, leaves entry 4 as it was.
        try
        {
            final String serial = ( String )Class.forName( "android.os.Build" ).getField( "SERIAL" ).get( null );

            if( serial != null )
            {
                state[4] = serial;
            }
        }
        catch( Throwable t )
        {
            // no-op
        }
    }
}
