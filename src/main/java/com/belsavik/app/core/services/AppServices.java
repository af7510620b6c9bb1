/*
 * Holds the app-wide services as public static mutable fields, so any code reaches them through
 * the class name and can replace one by assigning it. Readers get whatever the field holds at the
 * moment of use.
 */
package com.belsavik.app.core.services;

import com.belsavik.app.core.services.launch.AppLauncher;
import com.belsavik.app.events.Event;
import com.belsavik.app.events.NamedEvent;
import com.belsavik.app.events.NoOpListener;
import com.belsavik.app.request.RequestSender;
import com.belsavik.app.core.services.session.DefaultSession;
import com.belsavik.app.core.services.session.Session;
import com.belsavik.app.sas.SuspiciousActivityStore;
import com.belsavik.app.core.services.storage.InMemoryResourceStore;
import com.belsavik.app.transform.PayloadTransform;
import com.belsavik.app.transform.PropertyPayloadTransform;
import com.belsavik.platform.impl.CryptoHelper;

/**
 * Global service slots. Storage starts in memory; fingerprint, cryptoHelper and appLauncher stay
 * null until assigned.
 */
public final class AppServices {
    public static JsonUtils helper = new JsonUtils();
    public static ResourceStore resourceStore = new InMemoryResourceStore();
    /**
     * AbstractFingerprintState records its "-unreadable" and "-diff" activity here.
     */
    public static Counters statsRecorder = new SuspiciousActivityStore();
    public static Fingerprint fingerprint = null;
    /**
     * BrokerRequest passes whatever this holds at construction time to its superclass.
     */
    public static CryptoHelper cryptoHelper = null;
    public static AppLauncher appLauncher = null;
    public static Event metricsSink = new NamedEvent("oasajustride", new NoOpListener());
    /**
     * Handles requests given a URL, data and a callback with its id.
     */
    public static RequestHandler requestHandler = new RequestSender();
    public static Session session = new DefaultSession();
    public static PayloadTransform payloadTransform = new PropertyPayloadTransform();
}
