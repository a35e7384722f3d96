/*
 * Fetches strings from native code by an integer index, with an enum supplying typed keys.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

public class FxStrUtil {

    public static String getString(StrType type) {
        // The constant's ordinal is the index, so StrTypeRedirectServerURL passes 0 and
        // StrTypeIvBase_CUSA passes 16.
        return getString(type.ordinal());
    }

    public static native String getString(int type);

    /**
     * Reordering or inserting constants shifts later ordinals and changes which native string each
     * key returns.
     */
    public enum StrType {
        StrTypeRedirectServerURL,
        StrTypePrinterIDServerURL,
        StrTypePrinterIDServerClientID,
        StrTypePrinterIDKey,
        StrTypeConnectIDURL,
        StrTypeTokenServerURL_CMJ,
        StrTypeTokenKey_CMJ,
        StrTypeKeyBase_CMJ,
        StrTypeIvBase_CMJ,
        StrTypeTokenServerURL_CEL,
        StrTypeTokenKey_CEL,
        StrTypeKeyBase_CEL,
        StrTypeIvBase_CEL,
        StrTypeTokenServerURL_CUSA,
        StrTypeTokenKey_CUSA,
        StrTypeKeyBase_CUSA,
        StrTypeIvBase_CUSA
    }
}
