package app.print.status;

/**
 * Checked exception; buildScanParams throws it with message "fatal".
 */
public class ScanException extends Exception {
    public ScanException(String message) {
        super(message);
    }
}
