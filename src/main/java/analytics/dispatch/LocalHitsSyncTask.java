/*
 * Dispatches locally stored hits synchronously. The work is bracketed by beginSync and endSync on
 * the store's local dispatcher, and pending state is committed only if the dispatch changed the
 * hit count.
 */
package analytics.dispatch;

import analytics.hit.AnalyticsContext;
import java.util.concurrent.Callable;

/**
 * Runs one synchronous dispatch of locally stored hits on the store's local dispatcher. The
 * result is always null.
 */
public final class LocalHitsSyncTask implements Callable<Object> {
    public final ServiceStore store;

    public LocalHitsSyncTask(ServiceStore store) {
        this.store = store;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        LocalDispatcher localDispatcher = this.store.localDispatcher;
        // A store with no local dispatcher makes the throw null below raise a
        // NullPointerException.
        if (localDispatcher != null) {
            AnalyticsContext.ensureInit();
            localDispatcher.ensureInitialized();
            localDispatcher.logDebugMessage("Sync dispatching local hits");
            // Snapshot compared after dispatch: pending.commit runs only when hitCount moved, for
            // example from 12 to 0.
            long hitCountBefore = localDispatcher.hitCount;
            localDispatcher.beginSync();
            try {
                localDispatcher.dispatchLocalHits();
                HitDispatcher hitDispatcher = localDispatcher.getHitDispatcher();
                hitDispatcher.markDispatched();
                localDispatcher.endSync();
                if (localDispatcher.hitCount != hitCountBefore) {
                    localDispatcher.pending.commit();
                }
                return null;
            } catch (Exception e) {
                localDispatcher.logError("Sync local dispatch failed", e);
                localDispatcher.endSync();
                return null;
            }
        } else {
            throw null;
        }
    }
}
