package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

/**
 * CNMLに関するロケール関連のクラス
 */
public final class CNMLLocale {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Static
    ////////////////////////////////////////////////////////////////////////////////////////////////
    static {
        // Must run before any native method of this class is called. Class initialisation
        // guarantees that order.
        System.loadLibrary("mprint");
    }

    /* 宛先 : 不明 */
    public static final int DESTINATION_UNKNOWN = -1;
    /* 宛先 : 日本 */
    public static final int DESTINATION_JP      = 0;
    /* 宛先 : アメリカ */
    public static final int DESTINATION_US      = 1;
    /* 宛先 : ヨーロッパ */
    public static final int DESTINATION_EU      = 2;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Method
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Native側宛先種別取得処理
     * @param inDestinationKey 宛先名
     * @return 宛先種別
     * @see #DESTINATION_UNKNOWN
     * @see #DESTINATION_JP
     * @see #DESTINATION_US
     * @see #DESTINATION_EU
     */
    public static int getDestinationType(@Nullable String inDestinationKey) {
        // The native side is never given null. A null key maps straight to DESTINATION_UNKNOWN.
        if (inDestinationKey == null) {
            return DESTINATION_UNKNOWN;
        }

        // Whatever int the native side returns is passed through unchanged, with no mapping onto
        // the constants above.
        return nativeCnmlLocaleGetDestinationType(inDestinationKey);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // native method
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Native側宛先種別取得処理
     * @param inDestinationKey 宛先名
     * @return 宛先種別
     * @see #getDestinationType(String)
     */
    public static native int nativeCnmlLocaleGetDestinationType(String inDestinationKey);
}
