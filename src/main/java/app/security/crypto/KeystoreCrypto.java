/*
 * Encrypts and decrypts strings to and from Base64, picking one of three schemes by the running
 * Android API level. Below 23 it uses an AES key rebuilt on each call from a fixed seed. From 23
 * to 25 it uses an RSA pair held in the Android keystore. From 26 on it uses a keystore AES key in
 * CBC mode with the shared iv. The keystore getters create their key under its alias on first use,
 * so no setup call is needed, and every checked failure is rethrown unchecked through sneakyThrow.
 */
package app.security.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyGenParameterSpec.Builder;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeystoreCrypto {

    /**
     * Fixed IV passed to both encrypt and decrypt on the API 26+ branch; ciphertext decrypts only
     * with these same 16 bytes, which is also the AES block length that CBC requires.
     */
    public static final byte[] iv = { 0x1b, (byte) 0xe6, 0x46, 0x22, (byte) 0xe0, (byte) 0xb6, (byte) 0xc3, 0x1f, 0x03, 0x1e, 0x2f, 0x3a, (byte) 0xf6, 0x27, 0x31, 0x21 };

    /**
     * Reverses encrypt by Base64-decoding the input and running the branch for the current API
     * level, so text produced under another branch, for example before an OS update across API 23
     * or 26, will not decrypt here. Bytes become a String in the platform default charset,
     * matching encrypt's getBytes.
     */
    public static String decrypt(String encryptedData){
        String decryptedData = "";

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //Pre-Marshmallow
                byte[] salt = "fOdRqqvvqIOZhQz6h0WLAAgcGku9yvEI40xkvkmTzNMe5ZPeM5VnK3LnlrGuE/sIvpdpIg".getBytes();
                byte[] AESKey = deriveAesKey(salt);
                byte[] temp = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);

                SecretKey KS = new SecretKeySpec(AESKey, "AES");
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.DECRYPT_MODE, KS);
                byte[] decryptedBytes = c.doFinal(temp);
                decryptedData = new String(decryptedBytes);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // Pre-Oreo
                byte[] encryptedBytes = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);

                // getRsaKeyStore generates the pair under this alias when it is absent, so the
                // lookup finds a key even on the first call.
                PrivateKey key = (PrivateKey)getRsaKeyStore().getKey("LIBCCSATPKEY", null);

                Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                c.init(Cipher.DECRYPT_MODE, key);
                decryptedData = new String(c.doFinal(encryptedBytes));
            } else { // Oreo+
                byte[] encryptedBytes = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);

                SecretKey secretKey = (SecretKey)getAesKeyStore().getKey("LIBCCSATPKEY2", null);

                Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
                decryptedData = new String(c.doFinal(encryptedBytes));
            }
        } catch (Exception e) {
            // Rethrows the original exception unwrapped; the throw keyword only satisfies the
            // compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }

        return decryptedData;
    }

    /**
     * Mirror of decrypt: encodes the text in the platform default charset, encrypts with the
     * scheme for the API level, and returns Base64 with DEFAULT flags, whose line breaks decrypt's
     * Base64.decode accepts.
     */
    public static String encrypt(String data){
        String encryptedData = "";

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //Pre-Marshmallow
                byte[] salt = "fOdRqqvvqIOZhQz6h0WLAAgcGku9yvEI40xkvkmTzNMe5ZPeM5VnK3LnlrGuE/sIvpdpIg".getBytes();
                byte[] AESKey = deriveAesKey(salt);
                byte[] inputBytes = data.getBytes();

                SecretKey KS = new SecretKeySpec(AESKey, "AES");
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.ENCRYPT_MODE, KS);
                byte[] encrypted = c.doFinal(inputBytes);
                encryptedData = Base64.encodeToString(encrypted, Base64.DEFAULT);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // Pre-Oreo
                byte[] inputBytes = data.getBytes();
                // Encryption needs only the public key, which is read from the certificate the
                // keystore keeps with the generated pair.
                Certificate cert = getRsaKeyStore().getCertificate("LIBCCSATPKEY");
                PublicKey key = cert.getPublicKey();
                Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                c.init(Cipher.ENCRYPT_MODE, key);
                byte[] encryptedBytes = c.doFinal(inputBytes);
                encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            } else { // Oreo+
                byte[] inputBytes = data.getBytes();
                SecretKey secretKey = (SecretKey)getAesKeyStore().getKey("LIBCCSATPKEY2", null);

                Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                c.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
                byte[] encryptedBytes = c.doFinal(inputBytes);
                encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        return encryptedData;
    }

    //Pre-Marshmallow AES Key Generator
    public static byte[] deriveAesKey(byte[] salt) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Seeding SHA1PRNG from the Crypto provider before it produces any output makes the
        // 128-bit key depend only on the salt, which is how encrypt and decrypt arrive at the same
        // key.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecureRandom prng = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        prng.setSeed(salt);
        keyGen.init(128, prng);
        SecretKey key = keyGen.generateKey();
        return key.getEncoded();
    }

    //Marshmallow RSA Key Generator
    public static KeyStore getRsaKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initializes the keystore without an input stream and must run before
            // containsAlias or any key lookup.
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The key is created once per alias and reused on later calls; generateKeyPair
                // stores it in the keystore, so its return value is not kept.
                if(!keyStore.containsAlias("LIBCCSATPKEY"))
                {

                    KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                    AlgorithmParameterSpec spec = new KeyGenParameterSpec.Builder("LIBCCSATPKEY", KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .build();
                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
            }
            return keyStore;
        } catch (Throwable throwable){
            throw sneakyThrow(throwable);
        }
    }

    //Oreo AES Key Generator
    public static KeyStore getAesKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(!keyStore.containsAlias("LIBCCSATPKEY2"))
                {

                    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                    // CBC with PKCS7 must match the cipher string in encrypt and decrypt;
                    // randomized encryption is turned off so that encrypt can supply its own
                    // IvParameterSpec, which the keystore would otherwise reject.
                    AlgorithmParameterSpec spec = new Builder("LIBCCSATPKEY2", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setCertificateSubject(new X500Principal("CN=" + "LIBCCSATPKEY2"))
                            .setCertificateSerialNumber(BigInteger.ONE)
                            .setBlockModes(new String[] { KeyProperties.BLOCK_MODE_CBC })
                            .setEncryptionPaddings(new String[] { KeyProperties.ENCRYPTION_PADDING_PKCS7 })
                            .setRandomizedEncryptionRequired(false)
                            .build();

                    generator.init(spec);
                    generator.generateKey(); // generate key right away
                }



            }
            return keyStore;
        } catch (Throwable throwable){
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The unchecked cast lets the compiler infer T as RuntimeException at call sites, so checked
     * exceptions propagate without being declared; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T  {
        throw (T)t;
    }

}
