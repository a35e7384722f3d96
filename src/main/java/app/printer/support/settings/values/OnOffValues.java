package app.printer.support.settings.values;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible values for on/off options.
 */
public final class OnOffValues {
    /** Possible values for on/off options. */
    @NonNull
    public static final ArrayList<String> VALUES = new ArrayList<>();

    static {
        // Values are exact, case-sensitive strings. The default, "Off", is one of them.
        VALUES.add("On");
        VALUES.add("Off");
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
        return "Off";
    }
}
