/*
 * Looks up a string value by key; both the key and the result may be null.
 */
package app.device;

import androidx.annotation.Nullable;

public interface ValueLookup {
    @Nullable
    String getValue(@Nullable String key);
}
