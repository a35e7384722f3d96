/*
 * Checked exception for server association failures; it always carries code 92 and
 * DetailedCode.DC_OTHER_ERROR along with the given message.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

/**
 * Server association error
 */
public class EISConnectionErrorException extends EISException {
    public EISConnectionErrorException(String message) {
        super(92, EisHelper.DetailedCode.DC_OTHER_ERROR, message);
    }
}
