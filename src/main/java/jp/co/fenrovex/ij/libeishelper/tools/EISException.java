/*
 * Base checked exception that pairs a message with a numeric code and a detailed code. Subclasses
 * fix the numeric code, and both values are exposed as public final fields and through getters.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

/**
 * exception definition
 */
public class EISException extends Exception {
    public final int code;
    public final EisHelper.DetailedCode detailedCode;

    public EISException(int code, EisHelper.DetailedCode detailedCode, String message) {
        super(message);
        this.code = code;
        this.detailedCode = detailedCode;
    }

    public int getCode() {
        return code;
    }

    public EisHelper.DetailedCode getDetailedCode() {
        return detailedCode;
    }
}
