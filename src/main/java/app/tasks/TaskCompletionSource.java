package app.tasks;

import app.util.Preconditions;

public class TaskCompletionSource<TResult>
{
    public final Task<TResult> mTask = new Task<>();
    
    /**
     * Attempts to transition the {@link Task} into the error state.
     *
     * @return true if the {@link Exception} was set successfully.
     */
    public boolean trySetException(Exception exception) {
        Task<TResult> task = this.mTask;
        Preconditions.checkNotNull(exception, "Exception must not be null");
        // The completed check and the write share the task lock, so only one caller can win.
        synchronized (task.lock) {
            // Unlike Task.setException, an already completed task returns false instead of failing
            // a state check.
            if (task.completed) {
                return false;
            }
            task.completed = true;
            task.exception = exception;
        }
        // Listeners are dispatched after the lock is released.
        task.listeners.dispatch(task);
        return true;
    }
}
