/*
 * Carries an error code and description as a DownloadEngine.ErrorInfo inside a checked exception.
 * It can be built from a code pair, an existing ErrorInfo or a caught Throwable, and toString
 * reports both fields.
 */
package app.cms.core;

import java.net.SocketTimeoutException;

public class CcsException extends Exception {
    public DownloadEngine.ErrorInfo error;

    public CcsException(int errorCode, String errorDescription) {
        this.error = new DownloadEngine.ErrorInfo(errorCode, errorDescription);
    }

    public CcsException(DownloadEngine.ErrorInfo error) {
        this.error = error;
    }

    public CcsException(Throwable t) {
        super(t);
        // A timeout gets code 1004 and any other cause gets 1099; in both cases the cause's
        // message becomes the description.
        if (t instanceof SocketTimeoutException) {
            this.error = new DownloadEngine.ErrorInfo(1004, t.getMessage());
        } else {
            this.error = new DownloadEngine.ErrorInfo(1099, t.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("error code=");
        builder.append(error.errorCode);
        builder.append(", description=");
        builder.append(error.errorDescription);
        return builder.toString();
    }


}
