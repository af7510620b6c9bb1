package com.belsavik.app.android.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belsavik.app.core.services.launch.AppLauncher;
import com.belsavik.app.core.web.UrlBuilder;

/**
 * Launches apps through view intents built by the link builder, and opens a fallback URI when no
 * app handles them.
 */
public final class IntentLauncher implements AppLauncher
{
    //===================================================
    // Fields
    //===================================================
    Context context;

    /**
     * Shared and mutated: every buildViewIntent call sets scheme and deep link afresh before
     * building.
     */
    UrlBuilder linkBuilder;

    //===================================================
    // Constructors
    //===================================================

    public IntentLauncher()
    {
        // No-op
    }

    /**
     * Only this constructor gives a usable launcher; the no-argument one leaves context and
     * builder null.
     */
    public IntentLauncher( final Context context )
    {
        this.context = context;
        this.linkBuilder = new UrlBuilder( "" );
    }

    //===================================================
    // Private Methods
    //===================================================

    /**
     * Starts the given Intent.
     *
     * @param  intent
     *            Intent to launch.
     * @return
     *            true if an Activity exists in the device to handle the launch; false otherwise.
     */
    private boolean startIntent( final Intent intent )
    {
        // false only when no Activity handles the intent. Other exceptions propagate.
        boolean success = false;
        try
        {
            context.startActivity( intent );
            success = true;
        }
        catch( ActivityNotFoundException e )
        {
            // No Activity in the device supports handling this Intent so we need to fallback.
        }

        return success;
    }

    /**
     * @param  uri
     *            URI to open with a view Intent.
     * @return
     *            true if an Activity exists in the device to handle the launch; false otherwise.
     */
    private boolean openUri( final String uri )
    {
        boolean success = false;
        try
        {
            final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) );
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

            context.startActivity( intent );
            success = true;
        }
        catch( ActivityNotFoundException e )
        {
            // No Activity in the device supports handling this Intent so we need to fallback.
        }

        return success;
    }

    /**
     * @param  scheme
     *            Scheme passed to the link builder.
     * @param  deepLink
     *            Deep link passed to the link builder.
     * @return
     *            The Intent that will be used to launch the App.
     */
    private Intent buildViewIntent( final String scheme, final String deepLink )
    {
        linkBuilder.setScheme( scheme );
        linkBuilder.setPath( deepLink );

        final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( linkBuilder.build() ) );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        return intent;
    }

    //===================================================
    // Public Methods
    //===================================================

    @Override
    public final boolean canHandle( final String scheme, final String deepLink )
    {
        // An empty match list means no installed activity handles the built intent.
        return context.getPackageManager().queryIntentActivities( buildViewIntent( scheme, deepLink ), 0 ).size() > 0;
    }

    /**
     * Attempts to launch an Intent with the given parameters. If no Activity can handle it, the fallback URI is opened instead.
     */
    @Override
    public final boolean launchOrFallback( final String scheme, final String deepLink, final String fallbackUri )
    {
        // If the query finds a handler but starting it still fails, false is returned without
        // trying the fallback.
        if( canHandle( scheme, deepLink ) )
        {
            return startIntent( buildViewIntent( scheme, deepLink ) );
        }
        else
        {
            // Returns false when nothing handles the fallback URI either.
            return openUri( fallbackUri );
        }
    }
}
