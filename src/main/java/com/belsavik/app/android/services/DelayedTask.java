package com.belsavik.app.android.services;

import com.belsavik.platform.services.Callback;

final class DelayedTask implements Runnable {

    final AndroidPlatform owner;

    final Callback callback;

    final Object property;

    DelayedTask(final AndroidPlatform owner, final Callback callback, final Object property) {
        this.owner = owner;
        this.callback = callback;
        this.property = property;
    }

    /**
     * Runs the callback when the delay posted by dispatch elapses; removing the task from the
     * handler first stops it.
     */
    @Override
    public final void run() {
        final Callback t = callback;
        final Object p = property;
        t.run();
    }
}
