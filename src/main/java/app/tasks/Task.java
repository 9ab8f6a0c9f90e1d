/*
 * Holds a result or exception set once behind lock and hands completion to its ListenerQueue.
 * Completion and listener registration each update state under a lock and then call
 * listeners.dispatch outside it, so callbacks are not run while lock is held. A listener added
 * before or after completion is notified either way.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

import app.util.Preconditions;

public final class Task<TResult>
{
    public final Object lock = new Object();
    public final ListenerQueue<TResult> listeners = new ListenerQueue<>();
    
    @GuardedBy("lock")
    public boolean completed;
    
    @GuardedBy("lock")
    public TResult result;
    
    @GuardedBy("lock")
    public Exception exception;
    
    /**
     * Adds a {@link OnCompleteListener} to the {@link Task} while specifying an {@link Executor} to
     * use when scheduling its completion callback.
     *
     * @param executor the executor to use when scheduling the listener callback.
     * @param listener the completion listener.
     */
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        ListenerQueue<TResult> listeners = this.listeners;
        ListenerWrapper<TResult> wrapper = new ListenerWrapper<>(executor, listener);
        synchronized (listeners.lock) {
            if (listeners.queue == null) {
                listeners.queue = new ArrayDeque<>();
            }
            // The wrapper is queued before completed is read: if completion lands after this read,
            // that completion's dispatch finds the wrapper; if before, this call dispatches it, so
            // no listener is missed.
            listeners.queue.add(wrapper);
        }
        synchronized (this.lock) {
            if (!this.completed) {
                return this;
            }
        }
        this.listeners.dispatch(this);
        return this;
    }
    
    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            // The check and the set of completed share one lock hold, so of two racing completions
            // only one sees completed as false.
            Preconditions.checkState(!this.completed, "Task is already complete");
            this.completed = true;
            this.exception = exception;
        }
        this.listeners.dispatch(this);
    }
    
    /**
     * Unlike setException, a null result is accepted, and such a task still counts as successful
     * in isSuccessful.
     */
    public final void setResult(TResult result) {
        synchronized (this.lock) {
            Preconditions.checkState(!this.completed, "Task is already complete");
            this.completed = true;
            this.result = result;
        }
        this.listeners.dispatch(this);
    }
    
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            if (!this.completed || this.exception != null) {
                return false;
            }
            return true;
        }
    }
}
