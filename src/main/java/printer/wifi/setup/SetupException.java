/*
 * Carries a numeric errorCode that SetupWorker.runTask copies into the reply's msg_status; only
 * the seven listed codes are kept.
 */
package printer.wifi.setup;

/**
 * Setup related exception.
 */
public class SetupException extends Exception {
    public static final int ERROR_CANCELED = 2;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_RESOURCE_BUSY = 0;
    /**
     * This is also the code NccSetupExecutor.sendRequest raises for a rejected reply, which
     * initSession turns into ERROR_TOO_NEW.
     */
    public static final int ERROR_TOO_OLD = -1;
    public static final int ERROR_OP_IN_PROGRESS = -2;
    public static final int ERROR_TOO_NEW = -3;
    public static final int ERROR_OTHERWISE = -4;

    public final int errorCode;

    /**
     * Constructor from an error code.
     *
     * @param code error code
     */
    public SetupException(int code) {
        switch (code) {
            case ERROR_CANCELED:
            case ERROR_TIMEOUT:
            case ERROR_RESOURCE_BUSY:
            case ERROR_TOO_OLD:
            case ERROR_OP_IN_PROGRESS:
            case ERROR_TOO_NEW:
            case ERROR_OTHERWISE:
                this.errorCode = code;
                break;
            default:
                // Any unlisted code collapses to ERROR_TOO_OLD; for example, new SetupException(5)
                // has errorCode -1.
                this.errorCode = ERROR_TOO_OLD;
                break;
        }
    }

    /**
     * Constructor from a string.
     * @param message the detail message
     */
    public SetupException(String message) {
        super(message);
        // A message-only exception also reports ERROR_TOO_OLD.
        this.errorCode = ERROR_TOO_OLD;
    }
}
