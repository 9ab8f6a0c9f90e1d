/*
 * Adapts an OnCompleteListener to the queue's TaskListener by posting a NotifyRunnable to the
 * given executor, so the callback runs on that executor's thread rather than on the dispatching
 * one.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

public final class ListenerWrapper<TResult> implements TaskListener<TResult>
{
    public final Object lock = new Object();
    public final Executor executor;
    
    @GuardedBy("lock")
    public OnCompleteListener<TResult> listener;
    
    public ListenerWrapper(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }
    
    @Override
    public final void onComplete(Task<TResult> task) {
        synchronized (this.lock) {
            // A null listener means nothing to schedule; NotifyRunnable checks again when it runs.
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new NotifyRunnable(this, task));
    }
}
