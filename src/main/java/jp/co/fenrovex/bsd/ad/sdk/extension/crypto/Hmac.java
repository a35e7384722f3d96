package jp.co.fenrovex.bsd.ad.sdk.extension.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
* <div class="ja">
* HMACに関するクラス。<br>
* HMACダイジェストを提供します。
* </div>
* <div class="en">
* HMAC class.<br>
* HMAC digests are provided.
*
* @hide
* </div>
*/
public class Hmac {
    /**
     * <div class="ja">アルゴリズム</div>
     * <div class="en">Algorithm</div>
     * @hide
     */
    public static final String HMAC_SHA_1 = "HmacSHA1";

    /**
     * <div class="ja">
     * SHA-1ハッシュ<br>
     * 入力されたデータのHMAC(SHA-1)を計算します。
     * </div>
     * <div class="en">
     * SHA-1 hash<br>
     * Calculate HMAC (SHA-1) for the inputted data.
     *
     * @param srcKey
     *   <div class="ja">暗号鍵</div>
     *   <div class="en">Encryption key</div>
     * @param srcData
     *   <div class="ja">ハッシュ対象のバイト配列</div>
     *   <div class="en">Byte array of hashing target</div>
     * @return
     *   <div class="ja">ダイジェスト、失敗したらnull</div>
     *   <div class="en">Digest, failure is null</div>
     * @hide
     * </div>
     */
    //CHECKSTYLE:OFF
    public static byte[] hash(byte[] srcKey, byte[] srcData) {
    //CHECKSTYLE:ON
        try {
            // A new Mac is made on each call, so no key or input carries over between calls.
            Mac mac = Mac.getInstance(HMAC_SHA_1);
            // HMAC accepts a key of any non-empty length. A null or empty key makes SecretKeySpec
            // throw IllegalArgumentException, which is not caught here.
            mac.init(new SecretKeySpec(srcKey, HMAC_SHA_1));
            // HmacSHA1 output is always 20 bytes, whatever the input length.
            return mac.doFinal(srcData);
        } catch (NoSuchAlgorithmException e) {
            e.toString();
            return null;
        } catch (InvalidKeyException e) {
            e.toString();
            return null;
        }
    }
}
