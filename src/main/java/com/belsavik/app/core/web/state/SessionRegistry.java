/*
 * Holds shared state as public static fields, each null until assigned. BrokerRequest reads and
 * updates the token in session.
 */
package com.belsavik.app.core.web.state;

import com.belsavik.app.core.services.session.Session;
import com.belsavik.platform.services.RecordStoreFactory;

public final class SessionRegistry {
    public static MessageFilter messageFilter;
    public static AppInfoProvider appInfo;
    public static RecordStoreFactory recordStores;
    public static Session session;
}
