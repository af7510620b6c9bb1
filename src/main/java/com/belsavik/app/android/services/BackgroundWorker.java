/*
 * Thread that blocks on its owner's queue and runs one task at a time, in queue order, for as long
 * as the owner still names it as the current worker.
 */
package com.belsavik.app.android.services;

import android.util.Log;

/**
 * Worker thread that takes tasks from its owner's queue and runs
 * them for as long as it is the owner's current worker.
 */
final class BackgroundWorker
extends Thread
{
    final BackgroundExecutor owner;

    public BackgroundWorker(BackgroundExecutor owner, String desc)
    {
        super(desc);
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            // Ownership is checked only between tasks, so a worker blocked in take() keeps waiting
            // until another task arrives.
            while(owner.worker == this)
            {
                // An exception from a task is printed and swallowed, so one failing task does not
                // end the loop.
                try
                {
                    Log.d("MetroClientActivity", "BackgroundQueue.run() - Waiting for job to do on thread");
                    Runnable r = (Runnable)owner.queue.take();
                    if( r != null )
                    {
                        Log.d("MetroClientActivity", "BackgroundQueue.run() - Got task. Executing now...");
                        r.run();
                        Log.d("MetroClientActivity", "BackgroundQueue.run() - Completed task. Finishing iteration");
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        finally
        {
            Log.d("MetroClientActivity", "ExecutorThread.run() hit its outer finally block");
            // This also runs when an Error escapes the loop, so the owner forgets this worker and
            // its next post starts a new one.
            owner.workerFinished(this);
        }
    }

}
