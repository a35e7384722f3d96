package jp.co.fenrovex.bsd.ad.sdk.extension.job.copy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.sdk.extension.crypto.Hmac;

/**
 * Password handling of remote copy. Only the SHA-1 hash of the password is kept; the printer
 * gets the HMAC-SHA1 of that hash keyed with the session key of its getRmtMode.cgi reply.
 */
public class CopyAuth {

    public static String hashPassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return toHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getResponseValue(String passwordHash, String sessionKey) {
        byte[] mac = Hmac.hash(sessionKey.getBytes(StandardCharsets.UTF_8),
                passwordHash.getBytes(StandardCharsets.UTF_8));
        return mac == null ? "" : toHex(mac);
    }

    /**
     * A printer without a password is answered as if the password were empty.
     */
    public static String getResponseValueForNoPassword(String sessionKey) {
        return getResponseValue(hashPassword(""), sessionKey);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
