/*
 * Stores a non-null Context, passed in at construction, in a public field.
 */
package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

public class ContextHolder {
    @NonNull
    public Context context;

    public ContextHolder(@NonNull final Context context) {
        this.context = context;
    }
}
