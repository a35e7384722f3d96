/*
 * Integer codes for the paper size type and the input bin type. Print settings start with
 * CNLF_PAPERSIZE_TYPE_MAX and CNLF_INPUTBIN_TYPE_NONE as their unset values.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

public class CNLF_Define {

    public static int CNLF_PAPERSIZE_TYPE_NONE = 0;
    public static int CNLF_PAPERSIZE_TYPE_FIXED = 1;
    public static int CNLF_PAPERSIZE_TYPE_ROLLFIT = 2;
    public static int CNLF_PAPERSIZE_TYPE_ACTUAL = 3;
    public static int CNLF_PAPERSIZE_TYPE_MAX = 4;

    public static int CNLF_INPUTBIN_TYPE_NONE = 0;
    public static int CNLF_INPUTBIN_TYPE_CUT = 1;
    public static int CNLF_INPUTBIN_TYPE_ROLL = 2;
}
