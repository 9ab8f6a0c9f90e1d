/*
 * Completion callback type that ListenerQueue polls and calls; ListenerWrapper implements it.
 */
package app.tasks;

public interface TaskListener<TResult>
{
    void onComplete(Task<TResult> task);
}
