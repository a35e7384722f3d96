package app.printer.model;

/**
 * Region resolved from a locale's country.
 */
public enum Region {
    US, // United States
    JP, // Japan
    EURO, // Europe
    /**
     * Any country not listed for the other regions; isSupported reports false for it.
     */
    OTHER
}
