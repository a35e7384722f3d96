/*
 * Runs CancelableTasks on named queues, each backed by its own ExecutorService, and cancels a
 * queue's work either by waiting for it or in the background, notifying a listener afterwards. The
 * maps of queues and per-name thread counts are created on the first submit. A new queue takes its
 * count from priorities, defaulting to one thread, and its executor is built or rebuilt whenever
 * it is missing or shut down. All state is static, so every caller shares one set of queues.
 */
package app.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor {
    /**
     * One queue per name, created on the first submit for that name and kept afterwards.
     */
    @Nullable
    public static HashMap<String, ExecutorQueue> queues = null;
    /**
     * Optional thread counts per queue name. An entry must exist before a queue's first submit,
     * because an existing queue keeps the count it was created with.
     */
    @Nullable
    public static HashMap<String, Integer> priorities = null;
    /**
     * Notified from a background thread after a non-waiting cancel, but only if set when
     * cancelOperations is called and still set when the wait ends.
     */
    @Nullable
    public static CancelListener cancelListener;

    @Nullable
    public static Future<?> submit(@Nullable String name, @Nullable CancelableTask command) {
        Future<?> toReturn = null;
        // A null name submits nothing and returns null.
        if (name != null) {
            if (queues == null) {
                initialize();
            }
            HashMap<String, ExecutorQueue> currentQueues = queues;
            HashMap<String, Integer> currentPriorities = priorities;
            if (currentQueues != null) {
                // キューが見つかればそのまま使う
                ExecutorQueue queue = currentQueues.get(name);
                // なければ作成する
                if (queue == null) {
                    // スレッド数の指定があれば取得する
                    Integer priority = null;
                    if (currentPriorities != null) {
                        priority = currentPriorities.get(name);
                    }
                    int actualPriority;
                    // For example, an entry of 4 gives a four-thread queue, and no entry gives 1.
                    if (priority != null) {
                        actualPriority = priority;
                    } else {
                        actualPriority = 1;
                    }
                    queue = new ExecutorQueue(name, actualPriority);
                    currentQueues.put(name, queue);
                }
                // ExecutorServiceが生成されていないか終了済みの場合再作成する
                if (queue.executor == null || queue.executor.isShutdown()) {
                    // The thread count chooses the pool: below 1 a cached pool that grows as
                    // needed, exactly 1 a single worker that runs tasks in submission order, and
                    // above 1 a fixed pool of that size.
                    Log2.logMethod(3, queue, "initService", "キュー生成");
                    // スレッド数に応じてExecutorServiceを選ぶ
                    if (queue.priority < 1) {
                        queue.executor = Executors.newCachedThreadPool();
                    } else if (queue.priority == 1) {
                        queue.executor = Executors.newSingleThreadExecutor();
                    } else {
                        queue.executor = Executors.newFixedThreadPool(queue.priority);
                    }
                }
                // タスクを投入する
                if (queue.executor != null) {
                    // ExecutorService.submit throws NullPointerException for a null command, and
                    // neither that nor a rejection is caught here.
                    queue.future = queue.executor.submit(command);
                }
                // Returns the queue's latest Future, which is the one just created.
                toReturn = queue.future;
            }
        }
        return toReturn;
    }

    public static void cancelOperations(@Nullable String name, final boolean waitCancel) {
        Log2.logStaticCall(3, TaskExecutor.class, "cancelOperations", null);
        HashMap<String, ExecutorQueue> currentQueues = queues;
        if (currentQueues != null) {
            // An unknown or null name does nothing.
            final ExecutorQueue queue = currentQueues.get(name);
            if (queue != null) {
                queue.cancelAll();
                // With waitCancel, the caller blocks for up to 30 seconds while the interrupted
                // tasks finish.
                if (waitCancel) {
                    awaitCancel(queue);
                } else {
                    // 別スレッドで完了を待ってから通知する
                    if (cancelListener != null) {
                        // Captured before the thread starts, so the wait targets this executor
                        // even if a later submit replaces queue.executor.
                        final ExecutorService canceledExecutor = queue.executor;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                awaitExecutor(canceledExecutor);
                                // 完了を通知する
                                CancelListener listener = cancelListener;
                                // Read again after the wait, so a listener cleared in the meantime
                                // is not called.
                                if (listener != null) {
                                    listener.operationCanceledNotify();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    public static void initialize() {
        if (queues == null) {
            Log2.logStaticCall(3, TaskExecutor.class, "initialize", null);
            queues = new HashMap<>();
            priorities = new HashMap<>();
        }
    }

    public static void awaitCancel(@NonNull ExecutorQueue queue) {
        try {
            ExecutorService executor = queue.executor;
            if (executor != null) {
                // A timeout returns false, which is ignored, so the method returns after at most
                // 30 seconds either way; only an interrupt of the waiting thread reaches the
                // catch.
                executor.awaitTermination(30000L, ExecutorQueue.timeoutUnit);
            }
        } catch (InterruptedException e) {
            Log2.logClassCall(2, TaskExecutor.class, "waitCancelAllOperations", "タイムアウトにより終了と判断");
        }
    }

    /**
     * Waits like awaitCancel, but on an executor captured earlier, for use from the notifier
     * thread.
     */
    private static void awaitExecutor(@Nullable ExecutorService executor) {
        try {
            if (executor != null) {
                executor.awaitTermination(30000L, ExecutorQueue.timeoutUnit);
            }
        } catch (InterruptedException e) {
            Log2.logClassCall(2, TaskExecutor.class, "waitCancelAllOperations", "タイムアウトにより終了と判断");
        }
    }

    /**
     * Callback for a background cancel; it runs on the notifier thread, not on the caller's
     * thread.
     */
    public interface CancelListener {
        void operationCanceledNotify();
    }

}
