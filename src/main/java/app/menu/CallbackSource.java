package app.menu;

import androidx.annotation.Nullable;

/**
 * Source of package change events (PackageReceiver) and the callback it reports to.
 */
public interface CallbackSource {

    /**
     * Told when a package was added or replaced; does nothing unless overridden.
     */
    interface Callback {
        default void onPackageChanged(@Nullable String packageName) {
        }
    }
}
