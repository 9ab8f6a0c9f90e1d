/*
 * Queues the listeners of one Task and drains them in FIFO order, removing each as it is polled so
 * it is notified once; the dispatching flag lets only one thread drain at a time.
 */
package app.tasks;

import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

public final class ListenerQueue<TResult>
{
    public final Object lock = new Object();
    
    @GuardedBy("lock")
    public Queue<TaskListener<TResult>> queue;
    
    @GuardedBy("lock")
    public boolean dispatching;
    
    public final void dispatch(Task<TResult> task) {
        synchronized (this.lock) {
            if (this.queue == null || this.dispatching) {
                return;
            }
            this.dispatching = true;
        }
        while (true) {
            TaskListener<TResult> pollListener;
            synchronized (this.lock) {
                pollListener = this.queue.poll();
                if (pollListener == null) {
                    this.dispatching = false;
                    return;
                }
            }
            // Called outside the lock, so a listener may queue another listener, which this same
            // loop then polls.
            pollListener.onComplete(task);
        }
    }
}
