/*
 * Every thread it creates carries the same fixed name and is returned unstarted.
 */
package app.task.queue;

import java.util.concurrent.ThreadFactory;

/**
 * キューの実行スレッドを生成する.
 */
public class TaskThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "CbioOperationQueue");
    }
}
