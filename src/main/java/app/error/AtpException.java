/*
 * Carries a numeric error code alongside the usual message and cause. Each constructor that takes
 * a code stores it in errorCode and immediately logs the exception through AtpLogger, passing the
 * cause along when one is given. The no-argument constructor sets nothing and logs nothing.
 */
package app.error;

import app.platform.sdk.atp.client.core.base.logging.AtpLogger;

public class AtpException extends Exception {
    public int errorCode = 0;
    public int subCode = 0;
    public String errorMessage = "";
    public String errorDetail = "";

    public AtpException() {
    }

    public AtpException(int errCode) {
        this();
        this.errorCode = errCode;
        AtpLogger.logError(errCode, this);
    }

    public AtpException(int errCode, String errMess) {
        super(errMess);
        this.errorCode = errCode;
        AtpLogger.logError(errCode, this);
    }

    public AtpException(int errCode, String errMess, Throwable errCause) {
        super(errMess, errCause);
        this.errorCode = errCode;
        AtpLogger.logErrorWithCause(errCode, this, errCause);
    }

    public AtpException(int errCode, Throwable errCause) {
        super(errCause);
        this.errorCode = errCode;
        AtpLogger.logError(errCode, this);
    }
}
