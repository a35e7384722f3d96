/*
 * Runs CbioOperation tasks on per-identifier TaskExecutor queues kept in static fields shared by
 * all callers, and cancels them. addOperation creates a queue and its executor on first use,
 * choosing a cached, single-thread or fixed pool from the count stored by setMaxConcurrentCount.
 * The cancel methods call cancelAll on one or all queues and may wait on awaitTermination, and
 * cancelOperations can report the end to the listener from a new thread. terminate clears the
 * maps, so the next call to initialize rebuilds them and also resets the listener to null.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

import app.task.queue.TaskExecutor;
import app.task.queue.TaskThreadFactory;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/**
 * <pre>
 * 識別子ごとのキューでCbioOperationを実行・キャンセルする管理クラス
 * </pre>
 */
public class CbioOperationManager {

    /**
     * 同時実行処理数のデフォルト値
     */
    public static final int DEFAULT_MAX_CONCURRENT_COUNT = 1;

    /**
     * キュー(連想配列)
     */
    public static HashMap<String, TaskExecutor> queueMap;

    /**
     * キャンセル完了通知先
     */
    public static CbioOperationManagerListener listener;

    /**
     * 同時実行処理数のMap
     */
    public static HashMap<String, Integer> maxConcurrentCountMap;

    /**
     * <pre>
     *     初期化処理
     * </pre>
     */
    public static void initialize() {
        // A null queueMap marks the uninitialized state, which terminate restores, so this block
        // runs again after each terminate.
        if (queueMap == null) {
            CbioLog.outStaticMethod(3, CbioOperationManager.class.getName(), "initialize");
            queueMap = new HashMap<String, TaskExecutor>();
            listener = null;
            maxConcurrentCountMap = new HashMap<String, Integer>();
        }
    }

    /**
     * <pre>
     *     同時実行処理数変更処理
     * </pre>
     *
     * @param identifier           キューの識別子
     * @param maxConcurrentCounter 同時実行処理数
     */
    public static void setMaxConcurrentCount(String identifier, int maxConcurrentCounter) {

        // Needed because terminate sets maxConcurrentCountMap to null.
        initialize();
        // Read only when a queue or its executor is built, so a change does not affect an
        // executor that is already running for this identifier.
        maxConcurrentCountMap.put(identifier, maxConcurrentCounter);
    }

    /**
     * <pre>
     *     CbioOperationManagerListener処理
     * </pre>
     *
     * @param listener CbioOperationManagerListener
     */
    public static void setManagerListener(CbioOperationManagerListener listener) {
        initialize();
        CbioOperationManager.listener = listener;
    }

    /**
     * <pre>
     *     CbioOperation追加処理
     * </pre>
     *
     * @param identifier キューの識別子
     * @param operation  追加対象のOperation
     * @return Future Future
     */
    public static Future<?> addOperation(String identifier,
                                         CbioOperation operation) {
        // A null operation returns null without creating a queue.
        if (operation == null) {
            return null;
        }

        TaskExecutor taskExecutor;

        if (queueMap == null) {
            initialize();
        }

        taskExecutor = queueMap.get(identifier);
        if (taskExecutor == null) {

            Integer maxConcurrentCount_identifier = maxConcurrentCountMap
                    .get(identifier);
            // When no count was set for this identifier, the queue uses 1.
            int maxConcurrentCount_temp = DEFAULT_MAX_CONCURRENT_COUNT;
            if (maxConcurrentCount_identifier != null) {
                maxConcurrentCount_temp = maxConcurrentCount_identifier;
            }
            taskExecutor = new TaskExecutor(maxConcurrentCount_temp);
            queueMap.put(identifier, taskExecutor);
        }

        // Executorがnullやシャットダウン中ならばイニシャライズする
        if (taskExecutor.executor == null || taskExecutor.executor.isShutdown()) {
            CbioLog.outObjectMethod(3, taskExecutor, "initService", "キュー生成");
            TaskThreadFactory threadFactory = new TaskThreadFactory();
            // The count is read again here, so an executor rebuilt after shutdown uses the current
            // setting, not the one the queue was built with.
            Integer configuredCount = maxConcurrentCountMap.get(identifier);
            int maxConcurrentCount = configuredCount != null ? configuredCount : DEFAULT_MAX_CONCURRENT_COUNT;
            // For example, 0 or -1 gives a cached pool with no thread limit, 1 gives one thread
            // that runs operations in submission order, and 3 gives a fixed pool of 3 threads.
            if (maxConcurrentCount < 1) {
                taskExecutor.executor = Executors.newCachedThreadPool(threadFactory);
            } else if (maxConcurrentCount == 1) {
                taskExecutor.executor = Executors.newSingleThreadExecutor(threadFactory);
            } else {
                taskExecutor.executor = Executors.newFixedThreadPool(maxConcurrentCount, threadFactory);
            }
        }

        Future<?> future = taskExecutor.executor.submit(operation);
        // pendingTask holds only the most recently submitted Future, so each call overwrites it.
        taskExecutor.pendingTask = future;

        return future;
    }

    /**
     * <pre>
     *     全Cancel処理
     * </pre>
     */
    public static void cancelAllOperations() {

        CbioLog.outStaticMethod(3, CbioOperationManager.class.getName(), "cancelAllOperations");
        if (queueMap != null) {
            // キャンセル
            for (TaskExecutor operations : queueMap.values()) {
                // Every queue is told to cancel before any wait begins, so the queues stop side by
                // side and the total wait is not the sum of each stop.
                operations.cancelAll();
            }

            // すべて停止するまで待つ
            for (final TaskExecutor operations : queueMap.values()) {
                // Each wait is bounded by waitCancelAllOperations, so this loop can block for the
                // timeout once per queue.
                waitCancelAllOperations(operations);
            }
            // リストクリア
            queueMap.clear();
        }
    }

    /**
     * <pre>
     *     Cancel処理
     * </pre>
     *
     * @param identifier        キューの識別子
     * @param isTerminateedNeed 停止するまで待つならtrue
     */
    public static void cancelOperations(String identifier,
                                        boolean isTerminateedNeed) {

        CbioLog.outStaticMethod(3, CbioOperationManager.class.getName(), "cancelOperations");

        if (queueMap != null) {
            final TaskExecutor taskExecutor = queueMap.get(identifier);

            if (taskExecutor != null) {
                // キャンセル
                taskExecutor.cancelAll();

                // すべて停止するまで待つ
                if (isTerminateedNeed) {
                    // Blocks the calling thread until the executor terminates or the timeout
                    // passes.
                    waitCancelAllOperations(taskExecutor);
                } else {
                    // 通知先があれば停止後にコールバック
                    if (listener != null) {
                        // 別スレッドで停止するまで待つ
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 終了を待つ
                                waitCancelAllOperations(taskExecutor);
                                // コールバック通知
                                if (listener != null) {
                                    // The static listener is read again after the wait, since it
                                    // may have been replaced or cleared meanwhile. With no
                                    // listener at cancel time, no thread is started and nothing
                                    // waits.
                                    listener.operationCanceledNotify();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * <pre>
     *     TaskExecutorの終了を待つ
     * </pre>
     *
     * @param taskExecutor 終了を待つTaskExecutor
     */
    public static void waitCancelAllOperations(TaskExecutor taskExecutor) {
        // 終了を待つ
        try {
            // The boolean result is ignored, so the caller continues after 30000 units of
            // TaskExecutor.timeUnit even if tasks are still running.
            taskExecutor.executor.awaitTermination(30000L,
                    TaskExecutor.timeUnit);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early and is logged; the method then returns
            // normally.
            CbioLog.outStaticInfo(2, "CNMLOperationManager",
                    "waitCancelAllOperations",
                    "InterruptedException → 問題なし");
        }
    }

    /**
     * <pre>
     *     IDと紐づくTaskExecutorを追い出し
     * </pre>
     *
     * @param identifier キューの識別子
     */
    public static void forceTerminate(String identifier) {
        CbioLog.outStaticMethod(3, CbioOperationManager.class.getName(), "cancelOperations");

        if (queueMap != null) {
            final TaskExecutor taskExecutor = queueMap.get(identifier);

            if (taskExecutor != null) {
                // キャンセル
                taskExecutor.cancelAll();
                // The queue is removed without waiting, so a later addOperation for this
                // identifier builds a new TaskExecutor while old tasks may still be finishing.
                queueMap.remove(identifier);
            }
        }
    }

    /**
     * <pre>
     *     終了処理
     * </pre>
     */
    public static void terminate() {
        CbioLog.outStaticMethod(3, CbioOperationManager.class.getName(), "terminate");

        if (queueMap != null) {
            // Cancels, waits and clears every queue before the map is dropped.
            cancelAllOperations();
            queueMap = null;
        }
        if (maxConcurrentCountMap != null) {
            maxConcurrentCountMap = null;
        }
    }
}
