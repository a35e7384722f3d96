/*
 * Logger with a one-way initialized flag: initialize runs the subclass's onInitialize hook and
 * then sets the flag, and ensureInitialized throws IllegalStateException until that has happened.
 */
package analytics.dispatch;

public abstract class InitializableLogger extends BaseLogger {
    public boolean initialized;

    public abstract void onInitialize();

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final void ensureInitialized() {
        if (isInitialized()) {
            return;
        }
        throw new IllegalStateException("Not initialized");
    }

    public final void initialize() {
        // The flag is set only after onInitialize returns, so a hook that throws leaves it false.
        onInitialize();
        this.initialized = true;
    }

    public InitializableLogger(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }
}
