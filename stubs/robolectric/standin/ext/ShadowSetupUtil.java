package standin.ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;

/**
 * Stand-in for the Wi-Fi password format checks of sdk-extension (SetupUtil): 0 for a text key,
 * 1 for a hexadecimal key, -1 for neither. WEP takes 5 or 13 characters or 10 or 26 hex digits;
 * WPA takes 8 to 63 printable ASCII characters or 64 hex digits.
 */
@Implements(SetupUtil.class)
public class ShadowSetupUtil {

    @Implementation
    protected static int getWepPasswordFormat(String password) {
        int n = password.length();
        if ((n == 10 || n == 26) && hex(password)) {
            return 1;
        }
        return (n == 5 || n == 13) && ascii(password) ? 0 : -1;
    }

    @Implementation
    protected static int getWpaPasswordFormat(String password) {
        int n = password.length();
        if (n == 64 && hex(password)) {
            return 1;
        }
        return n >= 8 && n <= 63 && ascii(password) ? 0 : -1;
    }

    private static boolean hex(String s) {
        return s.matches("[0-9A-Fa-f]+");
    }

    private static boolean ascii(String s) {
        return s.matches("[\\x20-\\x7E]+");
    }
}
