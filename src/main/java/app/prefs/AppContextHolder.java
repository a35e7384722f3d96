/*
 * Stores the given non-null context for later use through the ContextProvider type.
 */
package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

public class AppContextHolder implements ContextProvider {
    @NonNull
    public Context context;

    public AppContextHolder(@NonNull final Context context) {
        this.context = context;
    }
}
