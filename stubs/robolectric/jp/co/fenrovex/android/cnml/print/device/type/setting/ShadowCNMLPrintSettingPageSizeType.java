package jp.co.fenrovex.android.cnml.print.device.type.setting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the mprint native default of the PageSize setting: Letter in the countries that
 * use the US paper sizes, A4 elsewhere.
 */
@Implements(CNMLPrintSettingPageSizeType.class)
public class ShadowCNMLPrintSettingPageSizeType {

    static final List<String> LETTER_COUNTRIES = Arrays.asList("US", "CA", "MX", "PH", "CL", "CO", "VE");

    @Implementation
    protected static String nativeCnopSettingGetDefaultValue(int jobAttributeId, String country) {
        return LETTER_COUNTRIES.contains(country) ? CNMLPrintSettingPageSizeType.LETTER : CNMLPrintSettingPageSizeType.A4;
    }
}
