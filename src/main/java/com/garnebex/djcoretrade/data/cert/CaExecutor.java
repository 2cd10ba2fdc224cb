/*
 * A single enum constant acts as a process-wide holder of three thread pools for certificate work.
 * Callers pick a pool by method: parallel tasks, tasks run one at a time in submission order, or
 * tasks delayed by a number of milliseconds.
 */
package com.garnebex.djcoretrade.data.cert;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public enum CaExecutor
{
    instance
    {

        // All pools are created when the enum constant is first initialised and live for the rest
        // of the process.
        private ExecutorService mFixedThreadExecutorService = Executors.newFixedThreadPool(5);
        private ExecutorService mSingleThreadExecutorService = Executors.newSingleThreadExecutor();
        private ScheduledExecutorService  mScheduledThreadExecutorService = Executors.newScheduledThreadPool(5);
        
        @Override
        public void execute(Runnable runnable) {
            mFixedThreadExecutorService.execute(runnable);
        }
        
        @Override
        public void singleThreadExecute(Runnable runnable) {
            mSingleThreadExecutorService.execute(runnable);
        }
        
        @Override
        public void scheduledThreadExecute(Runnable runnable,int timeout) {
            // The timeout is a delay before the task starts, not a limit on its run time; the task
            // is scheduled once.
            mScheduledThreadExecutorService.schedule(runnable,timeout, TimeUnit.MILLISECONDS);
        }
        
    },;

    public abstract void execute(Runnable runnable);
    public abstract void singleThreadExecute(Runnable runnable);
    public abstract void scheduledThreadExecute(Runnable runnable, int timeout);
    
    private CaExecutor(){}
}
