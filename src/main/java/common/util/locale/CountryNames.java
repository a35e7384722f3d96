/*
 * Builds a fixed lookup from three-letter country code to display name once, at class load, and
 * exposes it read-only; a code with no entry gives null from get.
 */
package common.util.locale;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of countries as the printer lists them in its setup choices, keyed by
 * Locale.getISO3Country codes.
 */
public class CountryNames {
    /**
     * Holds 22 entries; put or remove on it throws UnsupportedOperationException.
     */
    public static final Map<String, String> COUNTRY_LANGUAGES;
    static {
        Map<String, String> names = new HashMap<>();
        names.put("JPN", "Japan");
        names.put("USA", "USA");
        names.put("CAN", "Canada");
        // Values are not always full names: "GBR" gives "UK".
        names.put("GBR", "UK");
        names.put("IRL", "Ireland");
        names.put("FRA", "France");
        names.put("DEU", "Germany");
        names.put("AUT", "Austria");
        names.put("CHE", "Switzerland");
        names.put("NLD", "Netherlands");
        names.put("BEL", "Belgium");
        names.put("LUX", "Luxembourg");
        names.put("DNK", "Denmark");
        names.put("FIN", "Finland");
        names.put("NOR", "Norway");
        names.put("SWE", "Sweden");
        names.put("ITA", "Italy");
        names.put("ESP", "Spain");
        names.put("PRT", "Portugal");
        names.put("CHN", "China");
        names.put("KOR", "Korea");
        names.put("AUS", "Australia");
        // Only the wrapper is published, so the HashMap filled above cannot be changed after
        // initialisation.
        COUNTRY_LANGUAGES = Collections.unmodifiableMap(names);
    }
}
