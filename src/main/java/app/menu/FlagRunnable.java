/*
 * Runnable that, when run, calls owner.cancelTimeout with the AtomicBoolean it was built with, so
 * that flag travels with the scheduled task.
 */
package app.menu;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagRunnable implements Runnable {

    public final PrinterSearchFlow owner;
    public final AtomicBoolean flag;

    public FlagRunnable(PrinterSearchFlow printerSearchFlow, AtomicBoolean atomicBoolean) {
        this.owner = printerSearchFlow;
        this.flag = atomicBoolean;
    }

    @Override
    public final void run() {
        owner.cancelTimeout(flag);
    }
}
