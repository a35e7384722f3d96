/*
 * Encrypts and decrypts with AES, choosing the cipher mode by a usage index into two parallel
 * transformation tables. Both public methods hand off to transform, which builds a fresh Cipher on
 * each call, so no cipher state is shared between calls.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    public static final int USAGE_SNMP_SETUP = 0x00;
    public static final int USAGE_GATT_COMMUNICATION = 0x01;

    public static final String ALGORITHM = "AES";
    /**
     * Index 0 (USAGE_SNMP_SETUP) selects CFB and index 1 (USAGE_GATT_COMMUNICATION) selects CBC;
     * the decryption table is indexed the same way.
     */
    public static final String[] ENCRYPTION_TRANSFORMATION = new String[] {"AES/CFB/PKCS7Padding", "AES/CBC/PKCS7Padding"};
    public static final String[] DECRYPTION_TRANSFORMATION = new String[] {"AES/CFB/NoPadding", "AES/CBC/PKCS7Padding"};

    public static byte[] encryptAes(byte[] key, byte[] iv, byte[] data, int usage) {
        // A usage other than 0 or 1 throws ArrayIndexOutOfBoundsException here, before any cipher
        // is created.
        return transform(Cipher.ENCRYPT_MODE, ENCRYPTION_TRANSFORMATION[usage], ALGORITHM, key, iv, data);
    }

    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] data, int usage) {
        return transform(Cipher.DECRYPT_MODE, DECRYPTION_TRANSFORMATION[usage], ALGORITHM, key, iv, data);
    }

    public static byte[] transform(int opmode, String transformation, String algorithm, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // AES takes a 16, 24 or 32 byte key and a 16 byte IV; other lengths raise exceptions
            // caught below, so the caller gets null.
            cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            // Unchecked exceptions, such as one from SecretKeySpec for a null or empty key, are
            // not caught here.
            return null;
        }
    }
}
