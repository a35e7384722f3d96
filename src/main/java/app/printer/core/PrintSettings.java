/*
 * Holds the job type and the colour, book, ADF, duplex and format modes as integers, each bound to
 * a preference key through PrefEntry.
 */
package app.printer.core;

import app.pref.annotation.PrefEntry;

public class PrintSettings {
    /**
     * Every field here starts at -1.
     */
    @PrefEntry(key = "type")
    public int jobType = -1;
    @PrefEntry(key = "color")
    public int colorMode = -1;
    @PrefEntry(key = "book")
    public int bookMode = -1;
    @PrefEntry(key = "adf")
    public int adfMode = -1;
    @PrefEntry(key = "duplex")
    public int duplexMode = -1;
    @PrefEntry(key = "format")
    public int formatMode = -1;
}
