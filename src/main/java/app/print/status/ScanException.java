package app.print.status;

/**
 * Checked exception; buildScanParams throws it undeclared with message "fatal".
 */
public class ScanException extends Exception {
    public ScanException(String message) {
        super(message);
    }
}
