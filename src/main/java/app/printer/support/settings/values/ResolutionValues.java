package app.printer.support.settings.values;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible values for resolution options.
 */
public final class ResolutionValues {
    /** Possible values for resolution options. */
    @NonNull
    public static final ArrayList<String> VALUES = new ArrayList<>();

    static {
        VALUES.add("300dpi");
        VALUES.add("600dpi");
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
        return "300dpi";
    }

    /**
     * Retrieves index of specified DPI value.
     *
     * @param value text value for DPI option.
     * @return {@code 1} for {@code "600dpi"}, otherwise {@code 0}.
     */
    public static int getDpiIndex(@Nullable String value) {
        // The index matches the position in VALUES: "300dpi" gives 0 and "600dpi" gives 1. Null or
        // unknown text also gives 0.
        return "600dpi".equals(value) ? 1 : 0;
    }
}
