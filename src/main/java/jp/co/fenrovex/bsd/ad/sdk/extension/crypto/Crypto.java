package jp.co.fenrovex.bsd.ad.sdk.extension.crypto;

import jp.co.fenrovex.oip.android.opal.mobileatp.util.StringUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
* <div class="ja">
* 暗号化に関するクラス。<br>
* 暗号化に関する機能を提供します。
* </div>
*
* <div class="en">
* Encoding class.<br>
* Functions about encoding are provided.
*
* @hide
* </div>
*/
public class Crypto {
    /**
     * <div class="ja">暗号化アルゴリズム</div>
     * <div class="en">Encoding algorithm</div>
     * @hide
     */
    public static final String ALGORITHM = "AES";

    /**
     * <div class="ja">暗号用の変換指定</div>
     * <div class="en">The specified conversion</div>
     * @hide
     */
    public static final String[] ENCRYPTION_TRANSFORMATION = {
            "AES/CFB/PKCS7Padding",
            "AES/CBC/PKCS7Padding"};

    /**
     * <div class="ja">復号用の変換指定</div>
     * <div class="en">Conversion designation for decryption</div>
     * @hide
     */
    public static final String[] DECRYPTION_TRANSFORMATION = {
            "AES/CFB/NoPadding",
            "AES/CBC/PKCS7Padding"};

    /**
     * <div class="ja">暗号用：SNMP設定用</div>
     * <div class="en">For code：For SNMP settings</div>
     * @hide
     */
    public static final int USAGE_SNMP_SETUP = 0;

    /**
     * <div class="ja">暗号用：GATT通信用</div>
     * <div class="en">For code：For GATT communication</div>
     * @hide
     */
    public static final int USAGE_GATT_COMMUNICATION = 1;

    /**
     * <div class="ja">
     * AES暗号による暗号化<br>
     * 入力したデータを暗号化します。
     * </div>
     * <div class="en">
     * Encoding by AES encryption<br>
     * The input data is encrypted.
     *
     * @param key
     *   <div class="ja">暗号鍵</div>
     *   <div class="en">Encryption key</div>
     * @param iv
     *   <div class="ja">初期ベクトル</div>
     *   <div class="en">Initial vector</div>
     * @param data
     *   <div class="ja">暗号化するバイト配列</div>
     *   <div class="en">Byte array to be encrypted</div>
     * @param usageId
     *   <div class="ja">利用用途ID</div>
     *   <div class="en">Usage ID</div>
     * @return
     *   <div class="ja">暗号化したバイト配列、失敗したらnull</div>
     *   <div class="en">The encrypted byte array, failure is null</div>
     * @hide
     */
    //CHECKSTYLE:OFF
    public static byte[] encryptAes(byte[] key, byte[] iv, byte[] data, int usageId) {
    //CHECKSTYLE:ON
        return transform(Cipher.ENCRYPT_MODE, ENCRYPTION_TRANSFORMATION[usageId], ALGORITHM,
                key, iv, data);
    }

    /**
     * <div class="ja">
     * AES暗号による復号化<br>
     * 入力したデータを復号化します。
     * </div>
     * <div class="en">
     * Decryption by AES encryption<br>
     * The input data is decrypted.
     *
     * @param key
     *   <div class="ja">暗号鍵</div>
     *   <div class="en">Encryption key</div>
     * @param iv
     *   <div class="ja">初期ベクトル</div>
     *   <div class="en">Initial vector</div>
     * @param data
     *   <div class="ja">復号化するバイト配列</div>
     *   <div class="en">Byte array to be decrypted</div>
     * @param usageId
     *   <div class="ja">利用用途ID</div>
     *   <div class="en">Usage ID</div>
     * @return
     *   <div class="ja">復号化したバイト配列、失敗したらnull</div>
     *   <div class="en">The decrypted byte array, failure is null</div>
     * @hide
     */
    //CHECKSTYLE:OFF
    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] data, int usageId) {
    //CHECKSTYLE:ON
        return transform(Cipher.DECRYPT_MODE,
                DECRYPTION_TRANSFORMATION[usageId] , ALGORITHM, key, iv, data);
    }

    /**
     * <div class="ja">
     * 入力したデータを暗号化／複合化します。
     * </div>
     * <div class="en">
     * The input data is encrypted / decrypted.
     *
     * @param mode
     *   <div class="ja">暗号化/複合化のモード</div>
     *   <div class="en">Mode of encryption / decryption</div>
     * @param transformation
     *   <div class="ja">変換指定</div>
     *   <div class="en">Cipher transformation</div>
     * @param algorithm
     *   <div class="ja">暗号化／複合化に使用するアルゴリズム</div>
     *   <div class="en">Algorithm used for encryption / decryption</div>
     * @param key
     *   <div class="ja">暗号鍵</div>
     *   <div class="en">Encryption key</div>
     * @param iv
     *   <div class="ja">初期ベクトル</div>
     *   <div class="en">Initial vector</div>
     * @param data
     *   <div class="ja">暗号化／複合化するバイト配列</div>
     *   <div class="en">Byte array to be encrypted / decrypted</div>
     * @return
     *   <div class="ja">暗号化/複合化したバイト配列、失敗したらnull</div>
     *   <div class="en">Encrypted / decrypted byte array, failure is null</div>
     * @hide
     */
    public static byte[] transform(int mode, String transformation, String algorithm,
            byte[] key, byte[] iv, byte[] data) {
        //CHECKSTYLE:OFF
        // reading the length fails fast on a null array
        int keyLength = key.length;
        // Key, IV and data are passed to dumpBytes before use; a null array has already thrown on
        // its length just above.
        StringUtils.dumpBytes( key);
        int ivLength = iv.length;
        StringUtils.dumpBytes( iv);
        int dataLength = data.length;
        StringUtils.dumpBytes( data);
        //CHECKSTYLE:ON
        byte[] cryptedData = null;
        try {
            // The transformation comes from the usageId lookup in encryptAes or decryptAes. 0 is
            // SNMP setup and 1 is GATT. Any other usageId throws ArrayIndexOutOfBoundsException
            // there, before this method runs.
            Cipher cipher = Cipher.getInstance(transformation);
            // For AES the key must be 16, 24 or 32 bytes. Any other length fails in init with
            // InvalidKeyException, and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            // CBC and CFB need a 16-byte IV (the AES block size). Any other length fails in init
            // with InvalidAlgorithmParameterException, and the method returns null.
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Init must come before doFinal. A fresh Cipher is built on every call, so no state
            // carries over from one call to the next.
            cipher.init(mode, keySpec, ivSpec);
            // With PKCS7Padding, encryption rounds the output up to the next multiple of 16, e.g.
            // 20 bytes become 32 and 16 bytes become 32. A wrong key or bad padding on decryption
            // ends in BadPaddingException and a null result.
            cryptedData = cipher.doFinal(data);
            int cryptedLength = cryptedData.length;
            StringUtils.dumpBytes( cryptedData);
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are only caught, so cryptedData stays null. Unchecked exceptions
            // are not caught here and reach the caller.
            e.toString();
        } catch (NoSuchPaddingException e) {
            e.toString();
        } catch (InvalidKeyException e) {
            e.toString();
        } catch (InvalidAlgorithmParameterException e) {
            e.toString();
        } catch (BadPaddingException e) {
            e.toString();
        } catch (IllegalBlockSizeException e) {
            e.toString();
        }
        // This is null after any caught failure, so callers must check for null before using it.
        return cryptedData;
    }
}
