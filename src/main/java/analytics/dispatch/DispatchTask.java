package analytics.dispatch;

/**
 * Sends the stored hits now; posted to the worker thread.
 */
public final class DispatchTask implements Runnable {
    public final ServiceStore store;

    public DispatchTask(ServiceStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        new LocalHitsSyncTask(store).call();
    }
}
