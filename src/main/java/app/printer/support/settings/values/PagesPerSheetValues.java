package app.printer.support.settings.values;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible values for pages per sheet options.
 */
public final class PagesPerSheetValues {
    /** Possible values for pages per sheet options. */
    @NonNull
    public static final ArrayList<String> VALUES = new ArrayList<>();

    static {
        VALUES.add("1UP");
        VALUES.add("2UP");
        VALUES.add("4UP");
    }

    /**
     * Creates copy of possible values list.
     *
     * @return copy of possible values.
     */
    @NonNull
    public static List<String> getValues() {
        // Returns a copy, so editing it leaves VALUES unchanged.
        return new ArrayList<>(VALUES);
    }

    /**
     * Retrieves default value of this option.
     *
     * @return default value of this option.
     */
    @NonNull
    public static String getDefault() {
        return "1UP";
    }

    /**
     * Retrieves number of pages per sheet.
     *
     * @param value text value for pages per sheet.
     * @return number of pages per sheet.
     */
    public static int getPagesPerSheet(@Nullable String value) {
        // Matching is exact. Null, "1UP" and unrecognised text such as "3UP" or "2up" all give 1.
        if ("2UP".equals(value)) {
            return 2;
        }
        if ("4UP".equals(value)) {
            return 4;
        }
        return 1;
    }
}
