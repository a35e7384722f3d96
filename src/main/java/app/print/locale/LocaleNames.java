package app.print.locale;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale to language name table.
 *
 * ## Support list.
 *   "ja", "en", "de", "fr", "it", "es", "pt", "nl", "da", "nb", "sv", "fi", "ru", "uk"
 *   "pl", "cs", "sl", "hu", "sk", "hr", "ro", "bg", "tr", "el", "et", "lv", "lt", "ko"
 *   "th", "in", "vi", "zh#Hans", "zh#Hant"
 *
 */
public class LocaleNames {
    /**
     * Read-only, keyed by Locale.getLanguage codes; the values are returned exactly as written
     * here.
     */
    public static final Map<String, String> LANGUAGE_NAMES;
    static {
        Map<String, String> names = new HashMap<>();
        // Japanese
        names.put("ja", "Japanese");
        // English
        names.put("en", "English");

        // European
        // - European
        names.put("de", "German");      // German(Deutsch)
        names.put("fr", "French");      // French
        names.put("it", "Italian");     // Italian
        names.put("es", "Spanish");     // Spanish
        // Lookup uses only the language, so every Portuguese locale, pt_PT included, gets this
        // name.
        names.put("pt", "BR_Portuguese"); // Portuguese(Brazil)
        names.put("nl", "Dutch");       // Dutch(Nederlands)
        // - Northern(Scandinavian)
        names.put("da", "Danish");      // Danish(Dansk)
        // Only "nb" is listed; a locale reporting "no" or "nn" gets the empty string.
        names.put("nb", "Norwegian");   // Bokmal Norwegian
        names.put("sv", "Swedish");     // Swedish(Svenska)
        names.put("fi", "Finnish");     // Finnish(Suomi)
        // - East
        names.put("ru", "Russian");     // Russian(Pyccкий)
        names.put("uk", "Ukrainian");   // Ukrainian
        // - Central
        names.put("pl", "Polish");      // Polish(Polski)
        names.put("cs", "Czech");       // Czech
        names.put("sl", "Slovenian");   // Slovenian
        names.put("hu", "Hungarian");   // Hungarian
        names.put("sk", "Slovakian");   // Slovakian
        names.put("hr", "Croatian");    // Croatian
        names.put("ro", "Romanian");    // Romanian
        names.put("bg", "Bulgarian");   // Bulgarian
        // - South
        names.put("tr", "Turkey");      // Turkey
        names.put("el", "Greek");       // Greek
        // - Baltic
        names.put("et", "Estonian");    // Estonian
        names.put("lv", "Latvian");     // Latvian
        names.put("lt", "Lithuanian");  // Lithuanian

        // Asian
        // - East
        names.put("ko", "Korean");      // Korean
        // - Southeast
        names.put("th", "Thai");        // Thai
        // Keyed by "in", the code Android's Locale.getLanguage reports for Indonesian; a locale
        // reporting "id" finds no entry.
        names.put("in", "Indonesia");   // Indonesian
        names.put("vi", "Vietnamese");  // Vietnamese

        LANGUAGE_NAMES = Collections.unmodifiableMap(names);
    }

    /**
     * Chinese is looked up by script, never by language; "zh" has no entry in LANGUAGE_NAMES.
     */
    public static final Map<String, String> SCRIPT_NAMES;
    static {
        Map<String, String> names = new HashMap<>();
        names.put("Hans", "Simplified_Chinese");
        names.put("Hant", "Traditional_Chinese");
        SCRIPT_NAMES = Collections.unmodifiableMap(names);
    }

    /**
     * Obtain the language name of a locale.
     * For Chinese, the script subtag after '#' selects the name.
     *
     * @param locale Locale required search
     * @return Language name, or an empty string if the locale is not supported
     */
    @NonNull
    public static String getLanguageName(@NonNull Locale locale) {
        String code = locale.getLanguage();
        String name;
        if (code.equals("zh")) {
            // Locale.toString puts the script after '#', so zh_CN_#Hans gives "Hans". Without a
            // script, zh_CN gives "zh_CN", and with extensions a value like "Hans_u-nu-latn"
            // results; neither has an entry.
            String[] subTags = locale.toString().split("#");
            name = SCRIPT_NAMES.get(subTags[subTags.length - 1]);
        } else {
            name = LANGUAGE_NAMES.get(code);
        }
        // Unsupported locales return the empty string, never null.
        if (name != null) {
            return name;
        }
        return "";
    }
}
