/*
 * Picks a charset entry for the default Locale by scanning a fixed table in order and returning
 * the first entry whose country and language match, where a null field in an entry matches any
 * value. If nothing matches, the Cp1252 entry with id 1 is returned. getId exposes only the
 * numeric id of that result.
 */
package app.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ロケールに一致する文字コードを取得するためのクラス。
 */
public final class LocaleCharset {
    @NonNull
    public static final LocaleEntry fallback = new LocaleEntry(1, null, null, "Cp1252");
    @NonNull
    public static final List<LocaleEntry> entries;

    /**
     * 現在のロケールとエンコードの対応表
     */
    static {
        // Order matters because the first match wins. Every row names a language, so a locale
        // whose language is not listed always gets the fallback.
        entries = new ArrayList<>();
        entries.add(new LocaleEntry(2, null, "ja", "Shift-JIS"));
        entries.add(new LocaleEntry(3, null, "fr", "Cp1252"));
        entries.add(new LocaleEntry(4, null, "it", "Cp1252"));
        entries.add(new LocaleEntry(5, null, "de", "Cp1252"));
        entries.add(new LocaleEntry(6, null, "es", "Cp1252"));
        entries.add(new LocaleEntry(7, "CN", "zh", "GB18030"));
        entries.add(new LocaleEntry(8, null, "ko", "EUC_KR"));
        entries.add(new LocaleEntry(9, "TW", "zh", "Big5"));
        entries.add(new LocaleEntry(10, "BR", "pt", "Cp1252"));
        entries.add(new LocaleEntry(11, null, "ru", "KOI8_R"));
        entries.add(new LocaleEntry(12, null, "tr", "Cp1254"));
    }

    @NonNull
    public static LocaleEntry findLocale() {
        String country;
        String language;

        final Locale locale = Locale.getDefault();
        // A null default locale skips the scan and returns the fallback.
        if(locale != null) {
            country = locale.getCountry();
            language = locale.getLanguage();
            for (LocaleEntry entry : entries) {
                // Both sides must match. zh_TW fails row 7 on country and matches row 9, giving
                // Big5; zh_HK matches neither zh row and falls back; ja_JP matches row 2 because
                // that row's country is null.
                boolean matchCountry = country != null && (entry.country == null || entry.country.equals(country));
                boolean matchLanguage = language != null && (entry.language == null || entry.language.equals(language));
                if (matchCountry && matchLanguage) {
                    return entry;
                }
            }
        }
        return fallback;
    }

    /**
     * ロケールから文字コードを取得する。
     * @return 文字コード定数
     */
    public static int getId() {
        return findLocale().id;
    }


    /**
     * ロケールと文字コードの対応クラス。
     */
    public static class LocaleEntry {
        /**
         * This is the value returned by getId; ids start at 2 in the table, and 1 is used only by
         * the fallback.
         */
        public final int id;
        @Nullable
        public final String country;
        @Nullable
        public final String language;
        @NonNull
        public final String charset;

        public LocaleEntry(int id, String country, String language, String charset) {
            this.id = id;
            this.country = country;
            this.language = language;
            this.charset = charset;
        }
    }
}
