package app.printer.support.job;

/**
 * Keys of the device option parameters of an office printer (CNMLPrinter.getDeviceOptionParams,
 * read by the device option update).
 */
public enum DeviceOptionKey {
    ADDRESS,
    CUPS_QUEUE_NAME,
    FAMILY_NAME,
    LANGUAGE_CODE,
    ADDRESS_FAMILY
}
