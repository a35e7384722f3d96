package app.device.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CipherData;

/**
 * Encrypts the printer values PrinterDevice keeps at rest (device ID, serial number, device
 * capability). The AES-256 key is the SHA-256 of the value's label and the device hash, so a
 * value only decrypts for the same label and the same printer (model name and MAC address).
 * AES/GCM with a random 12-byte IV; the IV is returned as the cipher parameters.
 */
public final class CipherUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_BITS = 128;

    private CipherUtil() {
    }

    public static CipherData encrypt(String plain, String label, String deviceHash)
            throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(label, deviceHash), new GCMParameterSpec(TAG_BITS, iv));
        return new CipherData(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), iv);
    }

    public static String decrypt(CipherData data, String label, String deviceHash)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(label, deviceHash),
                new GCMParameterSpec(TAG_BITS, data.getParams()));
        return new String(cipher.doFinal(data.getData()), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String label, String deviceHash) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(String.valueOf(label).getBytes(StandardCharsets.UTF_8));
        digest.update((byte) 0);
        digest.update(String.valueOf(deviceHash).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest.digest(), "AES");
    }
}
