/*
 * Extends the service locator with static session info and clock slots, which stay null until
 * initServices creates a SessionInfo and a SystemClock.
 */
package com.belsavik.platform;

import com.belsavik.platform.impl.SessionInfo;
import com.belsavik.platform.impl.SystemClock;
import com.belsavik.platform.services.ServiceLocator;

public final class Platform extends ServiceLocator {
    public static SessionInfo sessionInfo;

    public static Clock clock;

    public static final void initServices() {
        sessionInfo = new SessionInfo();
        clock = new SystemClock();
    }
}
