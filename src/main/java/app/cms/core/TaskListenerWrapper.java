/*
 * Carries a task inside a request tag so progress reaches its tracker.
 */
package app.cms.core;

public class TaskListenerWrapper implements RetryableTask.ProgressListener {
    public final RetryableTask task;

    public TaskListenerWrapper(RetryableTask task) {
        this.task = task;
    }
}
