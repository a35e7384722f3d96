package app.printer.support.settings.values;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible values for normal/minimum options.
 */
public final class NormalMinValues {
    /** Possible values for normal/minimum options. */
    @NonNull
    public static final ArrayList<String> VALUES = new ArrayList<>();

    static {
        VALUES.add("Normal");
        // "Min" is the option that maps to the "_MAX" suffix in getQualitySuffix.
        VALUES.add("Min");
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
        return "Normal";
    }

    /**
     * Retrieves suffix for specified value.
     *
     * @param value option value.
     * @return {@code "_MAX"} for {@code "Min"}, otherwise an empty string.
     */
    @NonNull
    public static String getQualitySuffix(@Nullable String value) {
        // Only the exact string "Min" yields "_MAX". "Normal", null or any other text yields an
        // empty suffix.
        return "Min".equals(value) ? "_MAX" : "";
    }
}
