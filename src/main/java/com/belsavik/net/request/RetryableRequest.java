/*
 * Sends a request with timed retries: initialize sends the first attempt and starts a timer that
 * is given this object as its callback, and run calls retryOrFail, which cancels every outstanding
 * attempt and timer, then resends or reports failure. handleResponse also cancels everything
 * pending, parses 2xx bodies through the subclass and passes the result to onResponse. The done
 * flag stops a second success or failure report once a 2xx result or a final failure has been
 * delivered. initialize must run before any other call, because it creates the handle and timer
 * vectors.
 */
package com.belsavik.net.request;

import com.belsavik.platform.services.Callback;
import com.belsavik.platform.services.ServiceLocator;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public abstract class RetryableRequest implements Callback {
    private int retriesLeft;

    private int retryDelay;

    private Vector handles;

    private Vector timers;

    private boolean done;

    protected final String name;

    protected final String endpoint;

    public RetryableRequest(String name, String endpoint) {
        this.name = name;
        this.endpoint = endpoint;
        done = false;
    }

    protected String url;

    private final void scheduleRetry() {
        Object handle = ServiceLocator.systemServices.sendRequest(this);
        // retryDelay is in seconds, so 15 becomes a 15000 ms timer, which is linked to this
        // attempt's handle.
        Object timer = ServiceLocator.systemServices.startTimer(retryDelay * 1000, this, handle);

        // Entries accumulate across attempts; cancelTimers nulls them but never removes them.
        handles.addElement(handle);
        timers.addElement(timer);
    }

    private void cancelTimers() {
        for (int i = 0; i < timers.size(); i++) {
            Object timer = timers.elementAt(i);
            if (timer != null) {
                ServiceLocator.systemServices.cancelTimer(timer);
            }
            // Nulling the entry after cancelling means a later cancelTimers call skips it.
            timers.setElementAt(null, i);
        }
        for (int i = 0; i < handles.size(); i++) {
            Object handle = handles.elementAt(i);
            if (handle != null) {
                ServiceLocator.systemServices.cancelRequest(handle);
            }
            handles.setElementAt(null, i);
        }
    }

    public abstract Object parseResponse(byte[] msg) throws UnsupportedEncodingException;

    public abstract String getUrl();

    public abstract void onFailure(String name);

    public abstract void onResponse(String name, Object result, int responseCode);

    public final void retryOrFail(boolean failNow) {
        cancelTimers();
        if (!done) {
            // failNow ends the request at once; otherwise, with retriesLeft starting at 5, there
            // is one first send plus up to five resends, six in all, before onFailure.
            if (failNow || retriesLeft <= 0) {
                done = true;
                onFailure(name);
            } else {
                retriesLeft--;
                scheduleRetry();
            }
        }
    }

    public final void handleResponse(byte[] msgBuf, int responseCode) {
        cancelTimers();

        // Only 2xx bodies are parsed, and a late 2xx arriving after done is ignored.
        if (responseCode >= 200 && responseCode <= 299) {
            if (!done) {
                Object result;
                try {
                    result = parseResponse(msgBuf);
                } catch (Exception ex) {
                    // A parse failure reports onFailure but leaves done unset and schedules no
                    // retry.
                    onFailure(name);
                    return;
                }
                done = true;
                onResponse(name, result, responseCode);
            }
        } else {
            // Non-2xx codes reach onResponse with a null result even after done, and no retry is
            // scheduled.
            onResponse(name, null, responseCode);
        }
    }

    @Override
    public final void run() {
        retryOrFail(false);
    }

    protected byte[] body;

    public byte[] getBody() {
        return body;
    }

    public abstract String getContentType();

    public final String getEndpoint() {
        return endpoint;
    }

    public final void initialize() {
        retriesLeft = 5;
        retryDelay = 15;
        handles = new Vector();
        timers = new Vector();
        scheduleRetry();
    }
}
