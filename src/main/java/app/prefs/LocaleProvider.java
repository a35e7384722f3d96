/*
 * Returns the context's primary locale, falling back to the JVM default locale when the context or
 * its resources are null.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Locale;

public class LocaleProvider implements PreferenceProvider {
    public Context context;

    public LocaleProvider(@NonNull final Context context) {
        this.context = context;
    }

    public Locale getLocale() {
        try {
            Resources resources = this.context.getResources();
            Configuration configuration = resources.getConfiguration();

            // From API 24 the configuration holds a locale list whose index 0 is the preferred
            // locale; older versions expose only the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return configuration.getLocales().get(0);
            } else {
                return configuration.locale;
            }
        } catch (NullPointerException e) {
            return Locale.getDefault();
        }
    }
}
