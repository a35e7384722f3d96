package analytics.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public final class LocaleUtils {
    /**
     * Language and country in lower case, e.g. "en-us"; null for no locale or an empty language.
     */
    public static String getLanguageTag(Locale locale) {
        if (locale == null || locale.getLanguage() == null || locale.getLanguage().isEmpty()) {
            return null;
        }
        StringBuilder tag = new StringBuilder(locale.getLanguage().toLowerCase(Locale.ENGLISH));
        if (!locale.getCountry().isEmpty()) {
            tag.append('-').append(locale.getCountry().toLowerCase(Locale.ENGLISH));
        }
        return tag.toString();
    }

    /**
     * Whether the named receiver of this package is declared and enabled; defaultValue when the
     * package manager cannot tell.
     */
    public static boolean isComponentEnabled(Context context, String className, boolean defaultValue) {
        try {
            ActivityInfo info = context.getPackageManager()
                    .getReceiverInfo(new ComponentName(context, className), 0);
            return info != null && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
