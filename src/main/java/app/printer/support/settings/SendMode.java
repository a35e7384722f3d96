package app.printer.support.settings;

/**
 * Possible send modes.
 */
public enum SendMode {
    /**
     * The integer codes 0 to 2 follow declaration order, so value currently equals ordinal().
     */
    OFF(0), SEND(1), NO_SEND(2);

    /** Integer value for send mode. */
    public final int value;

    SendMode(int value) {
        this.value = value;
    }
}
