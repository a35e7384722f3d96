/*
 * Supplies the property keys a discovered device is asked to update; a null list stops processing
 * of that result.
 */
package app.device;

import androidx.annotation.Nullable;

import java.util.List;

public interface KeyListProvider {
    @Nullable
    List<String> get();
}
