package app.printer.support.settings.values;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible values for orientation options.
 */
public final class OrientationValues {
    /** Possible values for orientation options. */
    @NonNull
    public static final ArrayList<String> VALUES = new ArrayList<>();

    static {
        // The order here is the order getValues returns. The default, "Auto", is the first entry.
        VALUES.add("Auto");
        VALUES.add("Portrait");
        VALUES.add("Landscape");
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
        return "Auto";
    }
}
