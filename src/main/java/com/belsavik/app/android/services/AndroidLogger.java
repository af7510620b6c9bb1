package com.belsavik.app.android.services;

import com.crashes.report.CrashReporter;
import com.belsavik.platform.Platform;
import com.belsavik.platform.services.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link ErrorReporter} implementation that forwards messages and exceptions to the crash reporter.
 */
public final class AndroidLogger implements ErrorReporter
{
    @Override
    public final void report( final String message )
    {
        CrashReporter.log( message );
    }

    /**
     * Reports an exception.
     *
     * @param  where
     *            What part of the application was being exercised when this error happened.
     */
    @Override
    public final void reportException( final String where, final Exception ex )
    {
        // "Context" is added only when where is non-null.
        Map<String,String> customMetadata = new HashMap<String, String>();
        if( where != null )
        {
            customMetadata.put( "Context", where );
        }

        // Every exception report carries the elapsed time from Platform.clock.
        customMetadata.put("ms From Start", Long.toString( Platform.clock.getElapsedMillis() ));

        CrashReporter.logException( customMetadata, ex);
    }
}
