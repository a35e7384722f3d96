/*
 * Printer-error exception whose code is always 90. A message alone gets DC_OTHER_ERROR, and a
 * detailed code given without a message gets an empty message.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

/**
 * Printer error
 */
public class EISPrinterErrorException extends EISException {
    public EISPrinterErrorException(String message) {
        super(90, EisHelper.DetailedCode.DC_OTHER_ERROR, message);
    }

    public EISPrinterErrorException(EisHelper.DetailedCode detailedCode) {
        super(90, detailedCode, "");
    }

    public EISPrinterErrorException(EisHelper.DetailedCode detailedCode, String message) {
        super(90, detailedCode, message);
    }
}
