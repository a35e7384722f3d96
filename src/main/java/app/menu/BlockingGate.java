/*
 * Pairs a waiting thread with a releasing one on this object's monitor, and subclasses supply
 * call(). A release() that comes before block() is remembered, so the next block() returns at once
 * and resets both flags.
 */
package app.menu;

import java.util.concurrent.Callable;

public abstract class BlockingGate implements Callable<Void> {
    public boolean blocked;
    private boolean released;

    // Waits until release() is called from another thread.
    public void block() throws InterruptedException {
        synchronized (this) {
            blocked = true;
            while (blocked && !released) {
                wait();
            }
            blocked = false;
            released = false;
        }
    }

    public void release() {
        synchronized (this) {
            blocked = false;
            released = true;
            notifyAll();
        }
    }
}
