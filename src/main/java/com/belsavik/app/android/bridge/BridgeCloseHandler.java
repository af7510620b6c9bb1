package com.belsavik.app.android.bridge;

import com.belsavik.app.android.services.plugins.JavaScriptBridge;
import com.belsavik.app.core.services.ResponseCallback;
import com.belsavik.app.core.web.state.MessageFilter;

/**
 * Finishes the activity hosting a {@link JavaScriptBridge} when it receives a message.
 */
public final class BridgeCloseHandler implements MessageFilter
{
    /**
     * Always returns true, so every message is accepted. Only a JavaScriptBridge has its activity
     * finished.
     */
    @Override
    public final boolean accept( final ResponseCallback callback )
    {
        // Finish the bridge's activity when the message comes from a JavaScriptBridge.
        if( callback instanceof JavaScriptBridge )
        {
            JavaScriptBridge bridge = ( JavaScriptBridge )callback;
            bridge.s.b().finish();
        }
        return true;
    }
}
