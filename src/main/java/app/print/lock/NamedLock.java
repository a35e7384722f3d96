package app.print.lock;

import androidx.annotation.NonNull;

import app.print.image.ImageUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//
// N.B. How to use
//
//   // declare lock variable
//   private static final String THE_LOCK_INFO = "TheLock123";
//
//   // in the member function to access shared resource
//   NamedLock.runLocked(THE_LOCK_INFO, NamedLock.Priority.NONE,
//       new NamedLock.Task() {
//           public void run() {
//               mSomeSharedResource.doSomething();  // whatever consumes 0 or more seconds
//           }
//       });
//
public class NamedLock {

    public enum Priority {
        HIGH,
        NONE,
    }

    public interface Task {
        void run();
    }

    /**
     * Registry of live locks by name, guarded by globalLock. An entry is created on first use and
     * removed by release once both of its queues are empty and no caller is still using it.
     */
    public static final Map<String, NamedLock> LOCKS = new HashMap<>();
    public static final Object globalLock = new Object();

    public static class WaitQueue {
        public final List<Object> tasks = new LinkedList<>();
        public int size() {
            synchronized (this) {
                return tasks.size();
            }
        }
    }

    public final WaitQueue normalQueue = new WaitQueue();
    public final WaitQueue highQueue = new WaitQueue();
    public final Object taskLock = new Object();
    // Number of runLocked callers currently holding this entry, guarded by globalLock.
    private int users;

    /**
     * Every task for the same name runs under taskLock, so they run one at a time. A NONE task
     * waits while any HIGH token is queued, and a HIGH task waits while any NONE token is
     * registered.
     */
    public static void runLocked(@NonNull String name, @NonNull Priority priority, @NonNull Task task) {
        NamedLock lock;
        synchronized (globalLock) {
            if (LOCKS.containsKey(name)) {
                lock = LOCKS.get(name);
            } else {
                lock = new NamedLock();
                LOCKS.put(name, lock);
            }
            lock.users++;
        }

        Object token = new Object();
        if (priority == Priority.HIGH) {
            lock.runHigh(token, task);
        } else {
            // 先にHIGHが走っていたら待機する
            while (lock.highQueue.size() != 0) {
                ImageUtil.sleepMillis(20);
            }
            // The token is registered only after the HIGH queue has drained. A HIGH arriving after
            // this point waits in runHigh until this task removes its token.
            synchronized (lock.normalQueue) {
                lock.normalQueue.tasks.add(token);
            }
            try {
                synchronized (lock.taskLock) {
                    task.run();
                }
            } finally {
                synchronized (lock.normalQueue) {
                    lock.normalQueue.tasks.remove(token);
                }
            }
        }

        synchronized (globalLock) {
            lock.users--;
        }
        // The entry is dropped only if no tokens remain in either queue and no caller uses it.
        release(name);
    }

    // 対象ロックがNONEが0かつHIGHが0のときremoveだけを行う。
    public static void release(String name) {
        synchronized (globalLock) {
            NamedLock lock = LOCKS.get(name);
            if (lock == null) {
                return;
            }
            if (lock.users == 0 && lock.normalQueue.size() == 0 && lock.highQueue.size() == 0) {
                LOCKS.remove(name);
            }
        }
    }

    public NamedLock() {
    }

    public final void runHigh(@NonNull Object token, @NonNull Task task) {
        synchronized (highQueue) {
            highQueue.tasks.add(token);
        }
        // Polls every 20 ms until no NONE task is registered for this name.
        while (true) {
            if (normalQueue.size() == 0) {
                break;
            }
            ImageUtil.sleepMillis(20);
        }
        // ここからはHIGH同士の順番制御を行う。
        while (true) {
            Object t;
            synchronized (highQueue) {
                t = highQueue.tasks.get(0);
            }
            // Each token is a fresh Object, so equals here is identity.
            if (token.equals(t)) {
                break;
            }
            ImageUtil.sleepMillis(20);
        }

        try {
            synchronized (taskLock) {
                task.run();
            }
        } finally {
            synchronized (highQueue) {
                highQueue.tasks.remove(token);
            }
        }
    }

}
