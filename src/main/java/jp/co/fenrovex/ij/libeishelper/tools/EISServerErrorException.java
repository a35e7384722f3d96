/*
 * Server-error exception whose code is always 91. A message alone gets DC_OTHER_ERROR, and a
 * detailed code given without a message gets an empty message.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

/**
 * Server error
 */
public class EISServerErrorException extends EISException {
    public EISServerErrorException(String message) {
        super(91, EisHelper.DetailedCode.DC_OTHER_ERROR, message);
    }

    public EISServerErrorException(EisHelper.DetailedCode detailedCode) {
        super(91, detailedCode, "");
    }

    public EISServerErrorException(EisHelper.DetailedCode detailedCode, String message) {
        super(91, detailedCode, message);
    }

}
