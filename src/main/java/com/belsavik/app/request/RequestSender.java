/*
 * Resolves the broker base URL and hands each REST request to a BrokerRequest built from it. The
 * URL comes from the "build.broker.url" build-info entry when present. Otherwise it comes from a
 * fixed table keyed by the session's build stage. A resolved URL is cached in _url for all later
 * calls, while a null one is looked up again on the next call.
 */
package com.belsavik.app.request;

import com.belsavik.app.core.services.BrokerRequest;
import com.belsavik.app.core.services.RequestHandler;
import com.belsavik.app.core.services.ResponseCallback;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.impl.SessionInfo;

/**
 * Routines for sending REST requests to the broker that the build info or the build stage names.
 */
public final class RequestSender implements RequestHandler {
    @Override
    public final boolean handle(String path, String json, ResponseCallback callback, String reqId) {
        // A broker URL in the build info comes before the stage's URL.
        if (_url == null) {
            _url = ServiceLocator.buildInfo.localize("build.broker.url");
        }
        if (_url == null) {
            String buildStage = SessionInfo.getBuildStage();
            // A missing stage is handled like "DEV". Names are compared case-sensitively, so "dev"
            // falls through to the error branch.
            if (buildStage == null || buildStage.equals("DEV")) {
                _url = "http://dev.ticketing.example";
            }
            else if (buildStage.equals("QA")) {
                _url = "http://qa.ticketing.example";
            }
            else if (buildStage.equals("UAT")) {
                _url = "http://203.0.113.10";
            }
            else if (buildStage.equals("LIVE") || buildStage.equals("STORE")) {
                _url = "https://app.ticketing.example";
            }
            else if (buildStage.equals("EULIVE") || buildStage.equals("EUSTORE")) {
                _url = "https://eu-api.ticketing.example";
            }
            else if (buildStage.equals("LNP")) {
                _url = "http://203.0.113.11";
            }
            else if (buildStage.equals("STAGING2")) {
                _url = "http://api.ticketing.example";
            }
            else if (buildStage.equals("DEV151")) {
                _url = "http://10.99.100.151";
            }
            else if (buildStage.equals("DEV152")) {
                _url = "http://10.99.100.152";
            }
            else if (buildStage.equals("TEST")) {
                _url = "http://test.ticketing.example";
            }
            else if (buildStage.equals("SALES")) {
                _url = "http://demo.ticketing.example";
            }
            else {
                _url = null;
                // An unknown stage is reported with its name and leaves _url null, so this call
                // returns false and the next call tries again.
                ServiceLocator.crashReporter.report("URL null: " + buildStage);
            }
        }

        if (_url == null) {
            // False tells the caller nothing was sent, and the callback is not invoked here.
            return false;
        }
        else {
            // The callback and reqId go into the request, so results reach the caller through the
            // callback rather than through this return value.
            new BrokerRequest(callback, reqId, _url, path, json).initialize();
            return true;
        }
    }

    /** Broker URL */
    private String _url;
}
