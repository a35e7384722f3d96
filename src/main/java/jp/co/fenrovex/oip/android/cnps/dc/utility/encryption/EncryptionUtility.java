package jp.co.fenrovex.oip.android.cnps.dc.utility.encryption;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is Encryption utility
 */
public class EncryptionUtility {

    /**
     * Get the cipher output stream
     *
     * @param outputStream OutputStream
     * @param deviceID key string
     * @return CipherOutputStream, or null if the cipher could not be set up
     */
    public CipherOutputStream getCipherOutputStream(
            final OutputStream outputStream, final String deviceID) {
        Cipher cipher = null;
        boolean hasFailed = true;

        try {
            hasFailed = true;

            // Set the cipher
            cipher = Cipher.getInstance(EncryptionType.CIPHER_INSTANCE);
            byte[] keyBuff = deviceID.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    keyBuff,
                    EncryptionType.ENCRYPTION_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            hasFailed = false;
        } catch (final Throwable exception) {
            // failure is reported by returning null
        } finally {
            if (hasFailed) {
                cipher = null;
            }
        }

        CipherOutputStream cipherOutputStream = null;
        if (!hasFailed) {
            OutputStream bufferedStream = outputStream;
            if (!(outputStream instanceof BufferedOutputStream)) {
                bufferedStream = new BufferedOutputStream(outputStream);
            }

            // Set the cipher output stream
            cipherOutputStream = new CipherOutputStream(bufferedStream, cipher);
        }
        return cipherOutputStream;
    }
}
