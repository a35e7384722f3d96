package app.printer.support.job;

/**
 * Keys of the parameters of the user authentication check of an office printer
 * (CNMLPrinter.checkUserAuthenticationInfoParams).
 */
public enum AuthParamKey {
    ADDRESS,
    CUPS_QUEUE_NAME,
    FAMILY_NAME,
    LANGUAGE_CODE,
    USER_NAME,
    PASSWORD
}
