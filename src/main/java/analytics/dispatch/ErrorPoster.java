package analytics.dispatch;

/**
 * An implementation of {@link ErrorCallback} that posts a {@link Runnable} to the dispatcher's handler on error.
 */
public final class ErrorPoster implements ErrorCallback {

    public final Runnable task;
    public final JobHost dispatcher;

    /**
     * The posted task ignores the throwable, so every error triggers the same task.
     */
    public ErrorPoster(JobHost dispatcher, Runnable task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void onError(Throwable throwable) {
        dispatcher.handler.post(task);
    }
}
