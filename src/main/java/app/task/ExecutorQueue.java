/*
 * Pairs a named ExecutorService with its configured thread count and the Future of the latest
 * submitted task; TaskExecutor builds the service lazily and rebuilds it after shutdown.
 */
package app.task;

import androidx.annotation.Nullable;

import app.log.Log2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecutorQueue {
    public static final TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
    /**
     * キュー名
     */
    @Nullable
    public final String tag;
    /**
     * ExecutorService
     */
    @Nullable
    public ExecutorService executor;
    /**
     * スレッド数（1未満なら可変、1なら単一スレッド）
     */
    public int priority;
    /**
     * 最後に投入したタスクのFuture
     */
    @Nullable
    public Future<?> future;

    public ExecutorQueue(@Nullable String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The executor stays assigned but
     * shut down, so the next submit builds a new one. A null or already shut-down executor is only
     * logged.
     */
    public void cancelAll() {
        if (executor != null && !executor.isShutdown()) {
            Log2.logMethod(3, this, "cancelAllOperations", "キューの破棄");
            executor.shutdownNow();
        } else {
            Log2.logMethod(3, this, "cancelAllOperations", "キューの破棄 - 未実施（破棄済み）");
        }
    }

}
