/*
 * Encrypts a plaintext string with AES in CBC mode, deriving the 16-byte key and IV by MD5 hashing
 * of caller-supplied base strings. encrypt rejects empty input, creates an RANDLEN-character
 * random string and passes everything to createEncryptedString. That method mixes the random
 * string into the IV, prefixes it to the ciphertext and Base64-encodes the result, so the same
 * plaintext gives different output on each call.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;

/**
 * CPIS暗号化処理
 */
public class CAPICrypt {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Length of the random string from CommonUtil.createRandomString that seeds the IV and leads
     * the encoded output.
     */
    public static final int RANDLEN = 8;

    /* 暗号化を実行してBase64エンコードされた文字列を生成する. */
    public static String createEncryptedString(String sourceStr,
                                               String randomStr,
                                               String keyBase,
                                               String ivBase) {
        try {
            MessageDigest md5Digester = MessageDigest.getInstance("MD5");
            // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of keyBase.
            byte[] keyBuffer = md5Digester.digest(keyBase.getBytes());
            StringBuilder ivouilder = new StringBuilder();
            ivouilder.append(ivBase);
            ivouilder.append(randomStr);
            // The IV is MD5 of ivBase followed by randomStr; digest() resets the digester, so the
            // earlier key hash leaves no state behind.
            byte[] ivoBuffer = md5Digester.digest(ivouilder.toString().getBytes());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBuffer, "AES"), new IvParameterSpec(ivoBuffer));
            // PKCS5 padding rounds up to a multiple of 16 bytes: a 10-byte plaintext gives 16
            // bytes and a 16-byte plaintext gives 32.
            byte[] encSrc = cipher.doFinal(sourceStr.getBytes());
            // Output layout is the random string's bytes, then the ciphertext; 8 prefix bytes plus
            // 16 cipher bytes make 24 bytes, which Base64 encodes to 32 characters.
            byte[] encDst = new byte[randomStr.getBytes().length + encSrc.length];

            System.arraycopy(randomStr.getBytes(), 0, encDst,
                    0, randomStr.getBytes().length);
            System.arraycopy(encSrc, 0, encDst,
                    randomStr.getBytes().length, encSrc.length);
            return new String(Base64.encodeToString(encDst, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException e) {
            // Checked crypto failures are rethrown unchecked, so callers see
            // IllegalArgumentException both for bad arguments and for unavailable algorithms.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * CPIS暗号化処理メイン<br>
     * キーベース、IVベースは、エリアコードによって変わる.
     * @param sourceStr 平文データ
     * @param keyBase キーベース
     * @param ivBase IVベース
     * @return 暗号文
     */
    public static String encrypt(String sourceStr, String keyBase, String ivBase) {
        // A null or empty argument is rejected before any random string is drawn.
        if (CommonUtil.isNullOrEmpty(sourceStr)
            || CommonUtil.isNullOrEmpty(keyBase)
            || CommonUtil.isNullOrEmpty(ivBase)) {
            throw new IllegalArgumentException();
        }

        final String randomStr = CommonUtil.createRandomString(RANDLEN);
        return createEncryptedString(sourceStr, randomStr, keyBase, ivBase);
    }
}
