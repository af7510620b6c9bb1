/*
 * Queues posted tasks in an unbounded queue and keeps one worker thread alive to drain them. Each
 * post adds its task and then starts a new worker if there is none or the current one has died, so
 * tasks posted after a worker ends still run.
 */
package com.belsavik.app.android.services;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.belsavik.platform.services.Executor;

/**
 * Runs networking and other background tasks
 * on a single worker thread.
 *
 */

public final class BackgroundExecutor
implements Executor
{
    BackgroundWorker worker;
    BlockingQueue queue = new LinkedBlockingQueue();

    public BackgroundExecutor()
    {
        ensureWorker();
    }

    private synchronized void ensureWorker()
    {
        if(worker == null || worker.isAlive() == false)
        {
            Log.d("MetroClientActivity", "BackgroundQueue - Starting thread");
            worker = new BackgroundWorker( this, "BackgroundQueue Thread" );
            worker.start();
        }
    }

    /**
     * A worker calls this as it exits; clearing the field only when it still points at that worker
     * keeps a newer replacement from being dropped.
     */
    synchronized void workerFinished(BackgroundWorker whichWorker)
    {
        if(worker == whichWorker)
        {
            worker = null;
        }
    }

    @Override
    public final void post(Runnable task)
    {
        queue.add(task);
        ensureWorker();
    }
}
