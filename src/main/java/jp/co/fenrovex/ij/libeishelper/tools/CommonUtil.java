package jp.co.fenrovex.ij.libeishelper.tools;

import android.util.Base64;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {
    /**
     * Generate HMAC signature
     * @param data String
     * @param key String
     * @return String
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws InvalidKeyException InvalidKeyException
     */
    public static String createHmacSignature(String data, String key) throws IllegalArgumentException, InvalidKeyException {
        // Empty data or key is rejected before any crypto work; SecretKeySpec would also refuse an
        // empty key.
        if (isNullOrEmpty(data) || isNullOrEmpty(key)) {
            throw new IllegalArgumentException();
        }

        // This stays null and is returned as null when the platform has no HmacSHA256. A 32-byte
        // digest encodes to 44 Base64 characters without line breaks.
        String string = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));

            // HMAC Encode
            string = Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            EISLog.d(exceptionToString(e));
        } catch (InvalidKeyException e) {
            // InvalidKeyException escapes unchanged to the caller.
            throw rethrowUnchecked(e);
        }
        return string;
    }

    /**
     * Generate random string
     * @param len int string length
     * @return String
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public static String createRandomString(int len) throws IllegalArgumentException {
        if (len <= 0) throw new IllegalArgumentException();

        SecureRandom rand = new SecureRandom();
        String keychar = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder buf = new StringBuilder(len);

        // 36 symbols give about 5.17 bits per character, so len 16 yields about 82 bits;
        // nextInt(36) picks each symbol evenly.
        for (int i=0; i<len; i++) {
            buf.append(keychar.charAt(rand.nextInt(keychar.length())));
        }
        return buf.toString();
    }

    /** exception string
     * @param e Exception
     * @return String
     */
    public static String exceptionToString(Exception e) {
        // StringWriter's close declares IOException, so the catch is needed to compile; the empty
        // string is returned only from that path.
        try (StringWriter stringWriter = new StringWriter()) {
            e.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return "";
    }

    /** NULL or EMPTY check
     * @param str String
     * @return boolean
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** Rethrows a checked exception without declaring it
     * @param thrown Throwable
     * @return never returns
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so any Throwable is thrown as it is; callers write "throw
        // rethrowUnchecked(e)" and nothing is ever returned.
        throw (T) thrown;
    }

}
