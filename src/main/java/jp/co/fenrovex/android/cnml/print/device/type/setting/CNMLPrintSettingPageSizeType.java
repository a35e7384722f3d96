package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.printer.support.job.JobAttributes;

import java.util.Locale;

/**
 * Setting registration type for page size.
 */
public final class CNMLPrintSettingPageSizeType {

    /** The destination is Japan. */
    public static final int DESTINATION_JP = 0;
    /** The destination is America. */
    public static final int DESTINATION_US = 1;
    /** The destination is Europe. */
    public static final int DESTINATION_EU = 2;

    /** Settings values [LETTER]. */
    @NonNull
    public static final String LETTER = "Letter";
    /** Settings values [LEDGER]. */
    @NonNull
    public static final String LEDGER = "Ledger";
    /** Settings values [LEGAL]. */
    @NonNull
    public static final String LEGAL = "Legal";
    /** Settings values [POSTCARD]. */
    @NonNull
    public static final String POSTCARD = "Postcard";
    /** Settings values [KG]. */
    @NonNull
    public static final String KG = "cardstock46";
    /** Settings values [A3(ISO)]. */
    @NonNull
    public static final String A3 = "A3";
    /** Settings values [A4(ISO)]. */
    @NonNull
    public static final String A4 = "A4";
    /** Settings values [A5(ISO)]. */
    @NonNull
    public static final String A5 = "A5";
    /** Settings values [A6(ISO)]. */
    @NonNull
    public static final String A6 = "A6";
    /** Settings values [B4(ISO)]. */
    @NonNull
    public static final String B4 = "B4";
    /** Settings values [B5(ISO)]. */
    @NonNull
    public static final String B5 = "B5";
    /** Settings values [5x7]. */
    @NonNull
    public static final String INCH_5x7 = "5x7";
    /** Settings values [11x17]. */
    @NonNull
    public static final String LEDGER_11x17 = "11x17";

    static {
        // The static block loads the native library on first use of the class, before getDefault
        // can reach the native call.
        System.loadLibrary("mprint");
    }

    /**
     * Return to setting value type.
     *
     * @param nativeValue  Native setting value type.
     * @return Setting value type.
     */
    @Nullable
    public static String nativeToValue(@Nullable String nativeValue) {
        // Values pass through unchanged in both directions, and null stays null.
        return nativeValue;
    }

    /**
     * Get setting value type.
     *
     * @param value  Setting value type.
     * @return Native setting value type.
     */
    @Nullable
    public static String valueToNative(@Nullable String value) {
        return value;
    }

    /**
     * Get setting default value type.
     *
     * @return The defaults' setting value type.
     */
    @Nullable
    public static String getDefault() {
        // The country is read from the device locale on every call, so a locale change affects the
        // next default without a restart.
        return nativeCnopSettingGetDefaultValue(
                JobAttributes.getAttributeId("PageSize"),
                Locale.getDefault().getCountry()
        );
    }

    /**
     * Get setting default value type.
     *
     * @param jobAttributeId            Attribute ID of job setting.
     * @param country                   Country code.
     * @return The defaults' setting value type.
     */
    public static native String nativeCnopSettingGetDefaultValue(int jobAttributeId, String country);

}
