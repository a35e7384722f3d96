/*
 * Static helpers that check Wi-Fi setup input: isPrinterApSsid recognises printer access-point
 * SSIDs by a fixed prefix, and checkPasswordFormat validates a password against the encryption
 * flags, leaving the format checks to native code.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SetupUtil {

    public static native int getWepPasswordFormat(@NonNull String password);

    public static native int getWpaPasswordFormat(@NonNull String password);

    /**
     * Check SSID contains the printer access point prefix.
     */
    public static boolean isPrinterApSsid(String ssid) {
        return (ssid != null && ssid.contains("Canon_ij_"));
    }

    /**
     * Check password format.
     */
    public static int checkPasswordFormat(@Nullable String password, int encKey) {
        // WPA family flags
        if ((encKey & 0x20) > 0 ||
                (encKey & 0x40) > 0 ||
                (encKey & 0x200) > 0) {
            if (password == null) {
                return -1;
            }
            // Native format results 0 and 1 are accepted, and anything else returns -1.
            switch (getWpaPasswordFormat(password)) {
                case 0:
                    return 0;
                case 1:
                    return 0;
                default:
                    return -1;
            }

        } else if ((encKey & 0x10) > 0) {
            // WEP auto flag
            if (password == null) {
                return -2;
            }
            // Native format results 0 and 1 are accepted, and anything else returns -2.
            switch (getWepPasswordFormat(password)) {
                case 0:
                    return 0;
                case 1:
                    return 0;
                default:
                    return -2;
            }
        }

        // Flags with neither WPA nor WEP bits, such as 2 or 4, pass without any password check.
        return 0;
    }
}
