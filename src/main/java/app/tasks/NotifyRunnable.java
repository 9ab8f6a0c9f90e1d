/*
 * Executor-side half of ListenerWrapper: re-checks the wrapped listener under the wrapper's lock
 * and, if it is still set, calls it with the completed task.
 */
package app.tasks;

public final class NotifyRunnable implements Runnable
{
    public final ListenerWrapper wrapper;
    public final Task task;
    
    public NotifyRunnable(ListenerWrapper wrapper, Task task) {
        this.wrapper = wrapper;
        this.task = task;
    }
    
    @Override
    public final void run() {
        synchronized (this.wrapper.lock) {
            if (this.wrapper.listener != null) {
                this.wrapper.listener.onComplete(this.task);
            }
        }
    }
}
