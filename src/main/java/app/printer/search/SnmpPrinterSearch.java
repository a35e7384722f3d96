/*
 * Runs printer discovery on a ThreadedTask worker. Each start method builds one SearchJob over one
 * or more SearchSessions and hands it to startTask only when no task is running. The job polls
 * every 500 ms and restarts any session that is not searching, until its deadline passes or the
 * thread is interrupted; while it is paused it stops every session and waits. cancelTask stops
 * every session of the current job before cancelling the task. In non-zero modes the job reports
 * scan state to a status sink once per run and undoes that report through resetStatus.
 */
package app.printer.search;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.menu.KeyedNetworkListener;
import app.menu.ThreadedTask;
import app.network.wifi.ScanListener;
import app.print.image.ImageUtil;
import app.printer.search2.BjnpSearch;
import app.printer.status.ContextSearch;
import app.device.util.Deadline;
import app.wifi.p2p.DiscoverySearcher;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

import printer.SubnetSearch;
import printer.device.DeviceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Manages printer device searches using various SearchSessions and coordinates the SearchJob.
 */
public class SnmpPrinterSearch extends ThreadedTask {
    /**
     * Last job created; cancelTask reads it under this monitor to stop its sessions.
     */
    public SearchJob searchJob;

    /**
     * searchAll is passed as the cls flag of createSearchJob, so true selects the two-session list
     * and false selects the five-session list.
     */
    public boolean startSearch(@NonNull SearchListener searchListener, boolean searchAll) {
        synchronized (this) {
            if (!super.isRunning()) {
                searchJob = createSearchJob(searchListener, searchAll);
                return super.startTask(searchJob);
            }
            return false;
        }
    }

    public boolean startSearchHolders(@NonNull SearchListener searchListener, SearchSession... sessions) {
        synchronized (this) {
            if (!super.isRunning()) {
                // Mode 0 with timeout 0 means no status sink calls and no deadline, so this job
                // runs until it is cancelled or interrupted.
                searchJob = new SearchJob(searchListener, 0, 0, sessions);
                return super.startTask(searchJob);
            }
            return false;
        }
    }

    public boolean startSearchWithMode(@NonNull SearchListener searchListener, int timeout, boolean cls, SearchSession... sessions) {
        synchronized (this) {
            if (!super.isRunning()) {
                // cls true gives mode 1 and false gives mode 0; a timeout of 0 or less disables
                // the deadline.
                searchJob = new SearchJob(searchListener, cls ? 1 : 0, timeout, sessions);
                return super.startTask(searchJob);
            }
            return false;
        }
    }

    @Override
    public boolean cancelTask() {
        synchronized (this) {
            // Sessions are stopped before super.cancelTask so no searcher keeps running after the
            // task ends; locking the job orders this with the pause check in call.
            if (searchJob != null) {
                SearchJob job = searchJob;
                synchronized (job) {
                    for (SearchSession holder : job.holders) {
                        holder.stopSearch();
                    }
                }
            }
            return super.cancelTask();
        }
    }

    public final SearchJob createSearchJob(@NonNull SearchListener searchListener, boolean cls) {
        // Both lists use the same broadcast-derived prefix, and both branches use mode 1 with no
        // timeout, so the job drives the status sink and runs until cancelled.
        String searchPrefix = ImageUtil.getBroadcastAddress(MyApplication.getAppContext());

        if (cls) {
            return new SearchJob(searchListener, 1, 0, new SearchSession[]{
                    new SearchAdapter(new SnmpSearch(searchPrefix)),
                    new SearchAdapter(new BjnpSearch(searchPrefix))});
        }
        else {
            return new SearchJob(searchListener, 1, 0, new SearchSession[]{
                    new SearchAdapter(new SnmpSearch(searchPrefix)),
                    new SearchAdapter(new BjnpSearch(searchPrefix)),
                    new SearchAdapter(new DiscoverySearcher()),
                    new SearchAdapter(new SubnetSearch(searchPrefix)),
                    new SearchAdapter(new ContextSearch(MyApplication.getAppContext()))
            });
        }
    }

    /**
     * A printer device search session containing one or multiple concrete device searchers.
     */
    public static class SearchJob implements Callable {

        private static final int MODE_CLS = 1;

        private static final int MODE_SSC = 0;

        public final int mode;
        public final int pollInterval;
        public final List<SearchSession> holders;
        public final ScanListener statusSink;
        /**
         * Read under the job monitor in call; whoever clears it must notify on the job, or the
         * wait in call does not end.
         */
        public volatile boolean paused;
        /**
         * True once onScanComplete has been sent for this run; resetStatus clears it after sending
         * onScanProgress, so the two calls alternate.
         */
        public volatile boolean statusSet;
        public int timeout;
        public SearchListener listener;

        @Override
        public Object call() {
            // The Deadline is built even when timeout is 0, but hasTimeout keeps it from being
            // checked; with timeout 5000 the loop ends on the first check after 5 s, within about
            // one 500 ms poll.
            final Deadline searchTimeout = new Deadline(timeout);
            boolean hasTimeout = timeout > 0;
            while (true) {
                if (hasTimeout && searchTimeout.isExpired()) {
                    // On expiry the status is reset and the sessions stopped before
                    // onSearchFinished, which is called on this path only.
                    resetStatus();
                    for (SearchSession holder : holders) {
                        holder.stopSearch();
                    }
                    listener.onSearchFinished();
                    return null;
                }

                synchronized (this) {
                    // While paused, every session is stopped and the status reset each time the
                    // wait wakes; an interrupt during the wait ends call at once.
                    while (paused) {
                        for (SearchSession holder : holders) {
                            holder.stopSearch();
                        }
                        resetStatus();
                        try {
                            this.wait();
                        } catch (InterruptedException ignored){
                            return null;
                        }
                    }
                }
                // Sent once per unpaused stretch: mode 1 passes 1 to onScanComplete and any other
                // non-zero mode passes 0.
                if (mode != MODE_SSC && !statusSet) {
                    statusSink.onScanComplete(mode == MODE_CLS ? 1 : 0);
                    statusSet = true;
                }

                // Sessions that stopped, failed to start or hit a search error are started again
                // here on every poll.
                for (SearchSession holder : holders) {
                    if (!holder.isSearching()) {
                        holder.start();
                    }
                }
                try {
                    Thread.sleep(pollInterval);
                } catch (InterruptedException ignored) {
                    // The interrupt flag is set again so the interrupt is not lost once call
                    // returns.
                    Thread.currentThread().interrupt();
                    for (SearchSession holder : holders) {
                        holder.stopSearch();
                    }
                    resetStatus();
                    break;
                }
            }
            return null;
        }

        private SearchJob(SearchListener listener, int sscOrCls, int timeoutMs, SearchSession[] holders) {
            // A null or empty session array is rejected here, before any listener is set.
            if (holders == null || holders.length == 0) {
                throw new IllegalArgumentException("Holders must not be empty.");
            }
            this.holders = Arrays.asList(holders);

            for (SearchSession holder : this.holders) {
                // Every session gets the same listener before the job starts; SearchAdapter wraps
                // it in its own searcher callback.
                holder.setListener(listener);
            }

            this.mode = sscOrCls;
            this.pollInterval = 500;
            this.statusSink = KeyedNetworkListener.getInstance("search-printer");
            this.timeout = timeoutMs;
            this.listener = listener;
        }

        public final void resetStatus() {
            // Mode 0 never sends status, so there is nothing to undo; otherwise onScanProgress is
            // sent only if onScanComplete was sent since the last reset.
            if (mode == MODE_SSC) {
                return;
            }

            if (statusSet) {
                statusSink.onScanProgress(mode == MODE_CLS ? 1 : 0);
                statusSet = false;
            }
        }

    }

    /**
     * Listens for found devices during search.
     */
    public interface SearchListener {
        /**
         * Called when a device has been found.
         *
         * @param device Found device info.
         */
        @WorkerThread
        void onDeviceFound(DeviceInfo device);

        /**
         * Called when search has timed out.
         */
        void onSearchFinished();
    }
}
