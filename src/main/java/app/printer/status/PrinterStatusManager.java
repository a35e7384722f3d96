/*
 * Holds one shared status object, created at class load, whose state starts as READY and is read
 * under that object's own lock. Its static release step shuts down OpalInitializer while holding
 * the class-wide mLock.
 */
package app.printer.status;

import androidx.annotation.NonNull;

import opal.OpalInitializer;

public class PrinterStatusManager
{
    /**
     * Current state of the printer.
     */
    public enum PrinterState
    {
        READY,
        SEARCHING,
        PRINTING
    }

    @NonNull
    public static final PrinterStatusManager instance = new PrinterStatusManager();
    public static boolean initialized = false;
    @NonNull
    public static final Object mLock = new Object();
    @NonNull
    public PrinterState state = PrinterState.READY;

    public static void initialize()
    {
    }

    public static void release()
    {
        synchronized(mLock)
        {
            OpalInitializer.terminate();
        }
    }

    public @NonNull PrinterState getState()
    {
        synchronized(this)
        {
            return state;
        }
    }
}
