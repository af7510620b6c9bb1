/*
 * Decides whether a given response callback is accepted.
 */
package com.belsavik.app.core.web.state;

import com.belsavik.app.core.services.ResponseCallback;

public interface MessageFilter {
    boolean accept(ResponseCallback responseCallback);
}
