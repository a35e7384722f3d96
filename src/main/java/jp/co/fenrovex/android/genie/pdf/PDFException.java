/*
 * Checked exception for PDF handling that can carry an ErrorCode. Only the (ErrorCode, String)
 * constructor sets the code, so getErrorCode returns null for an exception built with any other
 * constructor.
 */
package jp.co.fenrovex.android.genie.pdf;

public class PDFException extends Exception {

    public PDFException() {
    }

    public PDFException(String message) {
        super(message);
    }

    public PDFException(Throwable cause) {
        super(cause);
    }

    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }

    public PDFException(ErrorCode eCode, String message) {
        super(message);
        errorCode_ = eCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode_;
    }

    /**
     * Public and mutable, so code that catches the exception can read or replace it directly as
     * well as through getErrorCode.
     */
    public ErrorCode errorCode_;
    public static final long serialVersionUID = 1L;

    /**
     * PDFDocument throws with CNPL_ERROR_INVALID_ARGUMENT, CNPL_ERROR_PRINT_NOT_ALLOWED,
     * CNPL_ERROR_OPEN_PASSWORD_NEEDED, CNPL_ERROR_PASSWORD_WRONG and CNPL_ERROR_GENERAL.
     */
    public enum ErrorCode {
        CNPL_SUCCESS,
        CNPL_ERROR_ENCRYPTED_FILE,
        CNPL_ERROR_NO_FILE_OR_DIRECTORY,
        CNPL_ERROR_OPENING_FILE,
        CNPL_ERROR_NO_PAGE_PDF,
        CNPL_ERROR_PRINT_NOT_ALLOWED,
        CNPL_ERROR_OPEN_PASSWORD_NEEDED,
        CNPL_ERROR_PASSWORD_WRONG,
        CNPL_ERROR_UNSUPPORTED_SECURITY_HANDLER,
        CNPL_ERROR_UNSUPPORTED_SECURITY_HANDLER_AES256,
        CNPL_ERROR_PDF_ENCRYPTION_FAILED,
        CNPL_ERROR_ILLEGAL_PDFFILE,
        CNPL_ERROR_DOC_ALREADY_OPENED,
        CNPL_ERROR_DOC_NOT_OPENED,
        CNPL_ERROR_INVALID_ARGUMENT,
        CNPL_ERROR_GENERAL
    }

}
