package app.tasks;

/**
 * Called at most once per registration, after the task has completed.
 */
public interface OnCompleteListener<TResult>
{
    /**
     * Called when the Task completes.
     *
     * @param task the completed Task.
     */
    void onComplete(Task<TResult> task);
}
