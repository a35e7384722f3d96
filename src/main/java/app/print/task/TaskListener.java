package app.print.task;

/**
 * Listener for the steps of PrintAsyncTask.
 *
 */
public interface TaskListener {
    /**
     * Called before doWork, on the main thread.
     */
    void onStart();
    void onFinish();
    /**
     * Called on the background thread.
     */
    void doWork();
}
