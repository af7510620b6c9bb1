package com.belsavik.app.sas;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.services.ResponseCallback;
import com.belsavik.app.request.RequestHeaders;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

/**
 * Handles the answer to a SAS report: removes the reported activities and
 * sends the next report unless the server asks to stop.
 */
public final class SasResponseHandler implements ResponseCallback {
    @Override
    public final void onResult(PropertyStore data, String reqId) {
        SasReporter instance = null;
        try {
            // Another report is queued only when the response succeeded, its responseText parses
            // to a positive seqNum, removing the activities up to it removes some, and there is no
            // "stop" key.
            if (RequestHeaders.isSuccess(data)) {
                PropertyStore xhr = null;
                if (data != null && data.contains("xhr")) {
                    PropertyStore ps = data.getStore("xhr");
                    if (ps != null) {
                        xhr = 
                                ServiceLocator.storeProvider.getStore(ps.getString("responseText"));
                    }
                }
                if (xhr != null) {
                    int seqNum = xhr.getInt("seqNum");
                    if (seqNum > 0 && AppServices.statsRecorder.removeUpTo(seqNum) > 0 && xhr.contains("stop") == false) {
                        instance = SasReporter.instance();
                    }
                }
            }
        }
        finally {
            // Every other outcome disables reporting, including an exception thrown above, which
            // still propagates.
            if (instance == null) {
                SasReporter.disable();
            }
        } 

        // Sending happens after the finally, so an exception from sendReport does not disable
        // reporting.
        if (instance != null) {
            instance.sendReport();
        }
    }
}
