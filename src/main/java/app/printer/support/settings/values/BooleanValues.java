package app.printer.support.settings.values;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible values for boolean options.
 */
public final class BooleanValues {
    /** Possible values for boolean options. */
    @NonNull
    public static final ArrayList<String> VALUES = new ArrayList<>();

    static {
        // These are capitalised strings, not Java booleans, so "true" is not in this list.
        VALUES.add("True");
        VALUES.add("False");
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
        return "False";
    }
}
