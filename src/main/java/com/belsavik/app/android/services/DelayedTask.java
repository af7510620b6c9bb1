package com.belsavik.app.android.services;

import com.belsavik.platform.services.Callback;

final class DelayedTask implements Runnable {

    final AndroidPlatform owner;

    final Callback callback;

    final Object request;

    DelayedTask(final AndroidPlatform owner, final Callback callback, final Object request) {
        this.owner = owner;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Runs the callback when the delay posted by startTimer elapses; removing the task from the
     * handler first stops it.
     */
    @Override
    public final void run() {
        callback.run();
    }
}
