/*
 * Opens the private SharedPreferences file named alm from the given context and exposes it for
 * direct reads and writes.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class AlmPrefs implements PrefsProvider {
    public SharedPreferences preferences;

    public AlmPrefs(@NonNull final Context context) {
        preferences = context.getSharedPreferences("alm", Context.MODE_PRIVATE);
    }
}
