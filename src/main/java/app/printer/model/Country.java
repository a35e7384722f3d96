/*
 * Lists the supported countries with their three-letter and two-letter codes, and matchesCode
 * accepts either form in any letter case. OTHER holds the word other in both slots.
 */
package app.printer.model;

import androidx.annotation.NonNull;

public enum Country {
    JAPAN("JPN", "JP"),
    USA("USA", "US"),
    UK("GBR", "GB"),
    FRA("FRA", "FR"),
    DEU("DEU", "DE"),
    AUT("AUT", "AT"),
    CHE("CHE", "CH"),
    NLD("NLD", "NL"),
    BEL("BEL", "BE"),
    LUX("LUX", "LU"),
    IRL("IRL", "IE"),
    DNK("DNK", "DK"),
    FIN("FIN", "FI"),
    NOR("NOR", "NO"),
    SWE("SWE", "SE"),
    ITA("ITA", "IT"),
    ESP("ESP", "ES"),
    PRT("PRT", "PT"),
    OTHER("other", "other");

    public String iso3Code;
    public String iso2Code;

    Country(String iso3Code, String iso2Code) {
        this.iso3Code = iso3Code;
        this.iso2Code = iso2Code;
    }

    /**
     * Example: DEU matches "deu" and "DE" but not "GER".
     */
    public boolean matchesCode(@NonNull String code) {
        return iso3Code.equalsIgnoreCase(code) || iso2Code.equalsIgnoreCase(code);
    }
}
