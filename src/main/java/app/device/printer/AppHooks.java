/*
 * Holds a static hook, null until set, which PrinterManager checks before loading category 2.
 */
package app.device.printer;

public class AppHooks {
    public static AppHooks.AppHook hook = null;

    public interface AppHook {
    }
}
