/*
 * Wraps an ExecutorService with a pending Future and a timeout in milliseconds. This class never
 * creates the executor, so callers assign it. cancelAll stops it with shutdownNow if it is present
 * and still running; otherwise it only logs.
 */
package app.task.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/**
 * キューの処理を実行する.
 */
public class TaskExecutor {
    /** 実行スレッド. */
    public ExecutorService executor;
    /** 保留中のタスク. */
    public Future<?> pendingTask;
    /** 待ち時間. */
    public int timeout;
    /** 時間の単位. */
    public static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    /**
     * コンストラクタ.
     *
     * @param timeout 待ち時間
     */
    public TaskExecutor(int timeout) {
        // The timeout is read with the static timeUnit, which is milliseconds.
        this.timeout = timeout;
    }

    /**
     * 一括破棄.
     */
    public void cancelAll() {
        // A null executor and one already shut down both take the log-only branch, so repeated
        // calls are harmless.
        if (this.executor != null && !this.executor.isShutdown()) {
            CbioLog.outObjectMethod(3, this, "cancelAllOperations", "\u30ad\u30e5\u30fc\u306e\u7834\u68c4");
            // shutdownNow interrupts running tasks and drops queued ones; afterwards isShutdown is
            // true, so the next call skips this branch.
            this.executor.shutdownNow();
        } else {
            CbioLog.outObjectMethod(3, this, "cancelAllOperations", "\u30ad\u30e5\u30fc\u306e\u7834\u68c4 - \u672a\u5b9f\u65bd\uff08\u7834\u68c4\u6e08\u307f\uff09");
        }
    }
}
