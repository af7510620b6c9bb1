/*
 * Sends stored suspicious-activity data to the broker's analytics endpoint after another request
 * succeeds. wrap wraps a caller's callback only when the stats recorder holds data and no report
 * cycle is active. When the wrapped request succeeds, the payload is sent with standard headers,
 * and SasResponseHandler handles the answer. The static _enabled flag marks an active cycle and is
 * cleared by disable.
 */
package com.belsavik.app.sas;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.services.ResponseCallback;
import com.belsavik.app.request.RequestHeaders;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

/**
 * Response callback wrapper which sends SAS report data after a successful
 * request if there is anything to send.
 */
public final class SasReporter implements ResponseCallback {
    @Override
    public final void onResult(PropertyStore data, String reqId) {
        // The wrapped callback always sees the result first, whether or not a report follows.
        if (_callback != null) {
            _callback.onResult(data, reqId);
        }
        if (RequestHeaders.isSuccess(data)) {
            sendReport();
        }
    }

    final void sendReport() {
        PropertyStore pkg = RequestHeaders.withHeaders(_payload);
        String url = "/broker/rest/V1/" + ServiceLocator.buildInfo.localize("build.brand") + "/analytics";
        System.out.println("Sending SAS report to " + url);
        AppServices.requestHandler.handle(url, pkg.getId(), new SasResponseHandler(), "CB");
    }

    public static synchronized ResponseCallback wrap(ResponseCallback callback) {
        // While a cycle is active the callback passes through unwrapped, so new requests do not
        // start a second report.
        if (_enabled) {
            return callback;
        }
        return wrapIfEnabled(callback);
    }

    static SasReporter instance() {
        // Null when the recorder has nothing, because wrapIfEnabled then returns the null callback
        // unchanged.
        return (SasReporter)wrapIfEnabled(null);
    }

    public static synchronized void disable() {
        _enabled = false;
    }

    private static ResponseCallback wrapIfEnabled(ResponseCallback callback) {
        PropertyStore pkg = AppServices.statsRecorder.snapshot();
        if (pkg != null) {
            // The flag stays set from this snapshot until disable is called.
            _enabled = true;
            callback = new SasReporter(pkg, callback);
        }
        return callback;
    }

    private SasReporter(PropertyStore payload, ResponseCallback callback) {
        _payload = payload;
        _callback = callback;
    }

    private final PropertyStore _payload;
    private final ResponseCallback _callback;
    private static volatile boolean _enabled = false;
}
