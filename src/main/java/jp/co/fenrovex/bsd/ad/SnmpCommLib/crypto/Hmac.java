/*
 * Computes an HMAC-SHA1 of payload with the given key, using a new Mac on each call. It returns
 * null if the algorithm is unavailable or the key is rejected.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {

    /*
     * アルゴリズムの種類(SHA-1)
     */
    public static final String HMAC_SHA_1 = "HmacSHA1";

    /*
     * HMAC情報値の作成
     */
    public static byte[] hash(byte[] localizedKey, byte[] payload) {
        try {
            Mac mac = Mac.getInstance(Hmac.HMAC_SHA_1);
            mac.init(new SecretKeySpec(localizedKey, Hmac.HMAC_SHA_1));
            // The result is 20 bytes, the SHA-1 output size.
            return mac.doFinal(payload);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return null;
        }
    }
}
