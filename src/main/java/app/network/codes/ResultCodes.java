/*
 * Fixed tables of accepted result codes in string and integer form, with a default code and a
 * string-to-int parse.
 */
package app.network.codes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class ResultCodes {

    @NonNull
    public static final ArrayList<String> validStringCodes = new ArrayList<>();

    static {
        validStringCodes.add("0");
        validStringCodes.add("1");
        validStringCodes.add("2");
    }

    @NonNull
    public static final ArrayList<Integer> validIntCodes = new ArrayList<>();

    static {
        validIntCodes.add(0);
        validIntCodes.add(1);
        validIntCodes.add(2);
        validIntCodes.add(3);
    }

    @NonNull
    public static String getDefaultCode() {
        return "0";
    }

    /**
     * Only "1" and "2" map to their own values; null, "0", "3" or any other text give 0.
     */
    public static int parseCode(@Nullable String code) {
        int result = 0;
        if ("1".equals(code)) {
            result = 1;
        } else if ("2".equals(code)) {
            result = 2;
        }
        return result;
    }
}
