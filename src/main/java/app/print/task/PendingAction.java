package app.print.task;

/**
 * Action run after PrintAsyncTask finishes.
 *
 */
public interface PendingAction {
    /**
     * Runs once the background work of PrintAsyncTask is over.
     */
    void run();
}
