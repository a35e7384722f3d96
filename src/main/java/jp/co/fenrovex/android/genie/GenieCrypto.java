/*
 * Wraps JCA ciphers and message digests behind one integer-coded interface. setUp picks a
 * CryptoDevice by algorithm code and hands it the key, setControlValue forwards options to that
 * device, transform feeds data, and transformFinal ends a streaming run. Each device is an inner
 * class, so its methods write the enclosing object's lastError directly, and getLastError reports
 * the outcome of the latest call. The streaming (_CN) variants carry state across transform calls
 * and need transformFinal to finish, while the others complete within each transform call. Any
 * call made before setUp has chosen a device returns NOTINITIALIZED.
 */
package jp.co.fenrovex.android.genie;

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

/**
 * @file GenieCrypto.java
 * @brief Defines the functions for the encryption and decryption provided by Java.
 */

public class GenieCrypto {

    //! error code
    public static final int GENIE_CRYPTO_SUCCESS                = 0;
    //! incorrect status
    public static final int GENIE_CRYPTO_ERROR_NOTINITIALIZED   = 0x80000001;
    //! invalid method
    public static final int GENIE_CRYPTO_ERROR_INVALIDMETHOD    = 0x80000003;
    //! invalid argument
    public static final int GENIE_CRYPTO_ERROR_INVALIDARGUMENT  = 0x80000002;
    //! invalid algorithm type
    public static final int GENIE_CRYPTO_ERROR_NOSUCHALGORITHM  = 0x80000010;
    //! invalid key
    public static final int GENIE_CRYPTO_ERROR_INVALIDKEY       = 0x80000030;
    //! invalid padding type
    public static final int GENIE_CRYPTO_ERROR_NOSUCHPADDING    = 0x80000020;
    //! input data size error
    public static final int GENIE_CRYPTO_ERROR_INVALIDSIZE      = 0x80000050;
    //! short buffer
    public static final int GENIE_CRYPTO_ERROR_SHORTBUFFER      = 0x80000040;
    //! invalid padding
    public static final int GENIE_CRYPTO_ERROR_INVALIDPADDING   = 0x80000060;

    //! Type of encryption and decryption
    public static final int GENIE_CRYPTO_TYPE_ENCRYPT   = 1;
    //! The decription.
    public static final int GENIE_CRYPTO_TYPE_DECRYPT   = 2;

    // ************* Crypt Type *************
    //!< RC4 normal
    public static final int GENIE_CRYPTO_RC4            = 0x01;
    //!< RC4 streaming
    public static final int GENIE_CRYPTO_RC4_CN         = 0x02;
    //!< AES
    public static final int GENIE_CRYPTO_AES            = 0x10;
    //!< AES streaming
    public static final int GENIE_CRYPTO_AES_CN         = 0x11;
    //!< MD5
    public static final int GENIE_CRYPTO_MD5            = 0x30;
    //!< MD5 streaming
    public static final int GENIE_CRYPTO_MD5_CN         = 0x31;
    //!< SHA-256
    public static final int GENIE_CRYPTO_SHA256         = 0x25;
    //!< SHA-256 streaming
    public static final int GENIE_CRYPTO_SHA256_CN      = 0x26;
    //!< SHA-384
    public static final int GENIE_CRYPTO_SHA384         = 0x27;
    //!< SHA-384 streaming
    public static final int GENIE_CRYPTO_SHA384_CN      = 0x28;
    //!< SHA-512
    public static final int GENIE_CRYPTO_SHA512         = 0x29;
    //!< SHA-512 streaming
    public static final int GENIE_CRYPTO_SHA512_CN      = 0x2A;

    // ************ Control Type ************
    //!< Algorithm type.
    public static final int GENIE_CRYPTO_CTL_ALGTYPE        = 0;
    //!< Padding type.
    public static final int GENIE_CRYPTO_CTL_PADDINGTYPE    = 2;
    //!< Initial vector
    public static final int GENIE_CRYPTO_CTL_INITIALVECTOR  = 3;
    //!< AES mode control.
    public static final int GENIE_CRYPTO_CTL_AESMODE        = 5;

    // *********** Control Values ***********
    //!< Padding Type
    //!< packing a zero byte
    public static final int GENIE_CRYPTO_PADDING_ZERO       = 0;
    //!< PKCS#5 packing
    public static final int GENIE_CRYPTO_PADDING_PKCS5      = 1;

    //!< AES mode type
    //!< Electronic Code Book
    public static final int GENIE_CRYPTO_AESMODE_ECB        = 5;

    /**
     * Written by this class and by every device method; most calls reset it to SUCCESS first, so
     * it describes only the latest call.
     */
    public int lastError = GENIE_CRYPTO_SUCCESS;

    /**
     * Each algorithm implements this contract. init receives the key, setParameter applies one
     * control option, process handles one chunk and finish ends a streaming run. Failures return
     * null or an error code and set lastError.
     */
    public interface CryptoDevice{
        byte[] finish();
        int setParameter(int type, byte[] value);
        int init(byte[] key);
        byte[] process(byte[] data);
    }
    /**
     * Replaced on every setUp call and set to null when the algorithm code is unknown; each public
     * method tests it before delegating.
     */
    public CryptoDevice device;

    /** Get last error. */
    public int getLastError(){ return lastError; }

    /** Set control type and data.
     * @param[in] type Control type
     *      the following types can be specified.
     *        GENIE_CRYPTO_CTL_PADDINGTYPE   Padding type.
     * @param[in] value Control value
     * @retval Success or error value of error.Error						Values
     *     GENIE_CRYPTO_ERROR_INVALIDMETHOD	method is called from unjustness
     *     GENIE_CRYPTO_ERROR_INVALIDARGUMENT  Value is illegal value
     *     GENIE_CRYPTO_ERROR_NOTINITIALIZED  method is called from setUp()was not called.
     */
    public int setControlValue(int type, byte[] value){

        lastError = GENIE_CRYPTO_SUCCESS;

        if(device == null){
            lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            return lastError;
        }

        // The device records its own result in lastError, so the returned code and getLastError
        // agree. Digests always answer INVALIDMETHOD, and RC4 always answers SUCCESS.
        return device.setParameter(type, value);
    }

    /** Initialize cryptographic.
     * @param[in] algType Algorithm type to be used for encryption and decryption.
	 *      the following types can be specified.
     *       GENIE_CRYPTO_AES	  Advanced Encryption Standard
     *       GENIE_CRYPTO_RC4	  RC4
     *       GENIE_CRYPTO_MD5	  MD5 hash
     *       GENIE_CRYPTO_SHA256 SHA256
     *       GENIE_CRYPTO_SHA384 SHA384
     *       GENIE_CRYPTO_SHA512 SHA512
     *       GENIE_CRYPTO_RC4_CN	  RC4 streaming
     *       GENIE_CRYPTO_AES_CN	  Advanced Encryption Standard streaming
     *       GENIE_CRYPTO_MD5_CN	  MD5 hash streaming
     *       GENIE_CRYPTO_SHA256_CN SHA256 streaming
     *       GENIE_CRYPTO_SHA384_CN SHA384 streaming
     *       GENIE_CRYPTO_SHA512_CN SHA512 streaming
     * @param[in] key Cryptographic key
     * @retval Success or error value of each other that carried out the error type.Error						 Values
     *          GENIE_CRYPTO_ERROR_NOSUCHALGORITHM  The specified algorithm is not supported
     *          GENIE_CRYPTO_ERROR_INVALIDKEY  key length is not appropriate
     */
    public int setUp(int algType, byte[] key){

        lastError = GENIE_CRYPTO_SUCCESS;
        int ret = GENIE_CRYPTO_SUCCESS;

        // Each supported code maps to one device class, and the _CN variant passes true for
        // streaming; for example, GENIE_CRYPTO_SHA256_CN builds Sha256Digest(true).
        switch(algType){
            case GENIE_CRYPTO_RC4:
                device = new Rc4Cipher(false);
                break;
            case GENIE_CRYPTO_RC4_CN:
                device = new Rc4Cipher(true);
                break;
            case GENIE_CRYPTO_AES:
                device = new AesCipher(false);
                break;
            case GENIE_CRYPTO_AES_CN:
                device = new AesCipher(true);
                break;
            case GENIE_CRYPTO_MD5:
                device = new Md5Digest(false);
                break;
            case GENIE_CRYPTO_MD5_CN:
                device = new Md5Digest(true);
                break;
            case GENIE_CRYPTO_SHA256:
                device = new Sha256Digest(false);
                break;
            case GENIE_CRYPTO_SHA256_CN:
                device = new Sha256Digest(true);
                break;
            case GENIE_CRYPTO_SHA384:
                device = new Sha384Digest(false);
                break;
            case GENIE_CRYPTO_SHA384_CN:
                device = new Sha384Digest(true);
                break;
            case GENIE_CRYPTO_SHA512:
                device = new Sha512Digest(false);
                break;
            case GENIE_CRYPTO_SHA512_CN:
                device = new Sha512Digest(true);
                break;
            default:
                // An unknown code also drops any previous device, so later transform calls report
                // NOTINITIALIZED instead of running the old algorithm.
                device = null;
                ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                break;
        }

        // The key reaches the new device only when one was created. Digest devices ignore it, AES
        // only stores it, and RC4 keys its cipher at once.
        if(device != null){
            ret = device.init(key);
        }

        // Overwrites whatever the device's init wrote, so lastError matches the returned code.
        lastError = ret;

        return ret;
    }

    /** Encryption/decryption of the data.
     * @param[in] data Data for encryption or decryption
     * @return the encryption/decryption data
     *       Success:Encryption / decryption data,  error:null
     */
    public byte[] transform(byte[] data){

        lastError = GENIE_CRYPTO_SUCCESS;

        // This is checked before the data test, so an object without a device reports
        // NOTINITIALIZED even for empty input.
        if(device == null){
            lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            return null;
        }

        // Null or zero-length input never reaches a device.
        if(data == null || data.length == 0){
            lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
            return null;
        }

        // The device returns either output bytes or null. Null means an error, or that a streaming
        // digest only absorbed the data; getLastError tells these cases apart.
        return device.process(data);

    }

    /** Receiving the end of data processing. */
    public byte[] transformFinal() {

        lastError = GENIE_CRYPTO_SUCCESS;

        if(device == null){
            lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            return null;
        }

        // Digests return the hash in either mode. Ciphers return the remaining bytes only in
        // streaming mode and otherwise report INVALIDMETHOD.
        return device.finish();
    }

    /**
     * Base class for the hash devices: subclasses supply only the JCA algorithm name, and init
     * creates the MessageDigest from it.
     */
    public abstract class MessageDigestDevice implements CryptoDevice{

        public java.security.MessageDigest digest = null;
        /**
         * When true, process only accumulates data and finish yields the hash.
         */
        public Boolean streaming = false;

        public MessageDigestDevice(Boolean streaming){
            this.streaming = streaming;
        }

        abstract public String algorithmName();

        @Override
        public byte[] finish(){
            lastError = GENIE_CRYPTO_SUCCESS;
            // digest() returns the hash of everything fed since the last digest call and resets
            // the object, so a new run can start without another setUp.
            return digest.digest();
        }

        @Override
        public int setParameter(int type, byte[] value){
            // Hashes take no options, so every control value is refused.
            lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
            return lastError;
        }

        @Override
        public int init(byte[] key){
            // The key argument is not used; only the algorithm lookup can fail here.
            lastError = GENIE_CRYPTO_SUCCESS;
            try {
                digest = java.security.MessageDigest.getInstance(algorithmName());
            } catch (java.security.NoSuchAlgorithmException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
            }
            return lastError;
        }

        @Override
        public byte[] process(byte[] data){

            lastError = GENIE_CRYPTO_SUCCESS;

            if(digest == null){
                lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
                return null;
            }

            // In non-streaming mode each call hashes exactly the bytes passed in, because
            // digest(data) also resets the object.
            if(!streaming){
                return digest.digest(data);
            }
            digest.update(data);
            // Streaming returns null with SUCCESS; the hash comes later from finish.
            return null;
        }
    }

    /**
     * The four subclasses differ only in the name passed to MessageDigest.getInstance.
     */
    public class Md5Digest extends MessageDigestDevice{

        public Md5Digest(Boolean streaming){
            super(streaming);
        }

        @Override
        public String algorithmName() {
            return "MD5";
        }
    }

    public class Sha256Digest extends MessageDigestDevice{
        public Sha256Digest(Boolean streaming){
            super(streaming);
        }

        @Override
        public String algorithmName() {
            return "SHA-256";
        }
    }
    public class Sha384Digest extends MessageDigestDevice{
        public Sha384Digest(Boolean streaming){
            super(streaming);
        }

        @Override
        public String algorithmName() {
            return "SHA-384";
        }
    }
    public class Sha512Digest extends MessageDigestDevice{
        public Sha512Digest(Boolean streaming){
            super(streaming);
        }

        @Override
        public String algorithmName() {
            return "SHA-512";
        }
    }
    /**
     * The Cipher is built lazily. init stores the key, and setParameter changes mode, padding,
     * block mode or IV and marks the cipher stale. The next process call then rebuilds the cipher
     * from the current settings.
     */
    public class AesCipher implements CryptoDevice{

        public Cipher cipher = null;
        public Boolean streaming = false;

        /**
         * Defaults to decryption; GENIE_CRYPTO_CTL_ALGTYPE switches between encrypt and decrypt.
         */
        public int opMode = Cipher.DECRYPT_MODE;
        /**
         * Only CBC, or ECB through GENIE_CRYPTO_CTL_AESMODE, can be selected.
         */
        public String blockMode = "CBC";
        public String padding = "ZeroBytePadding";
        public byte[] key = null;
        /**
         * Replaced through GENIE_CRYPTO_CTL_INITIALVECTOR with a 16-byte value; it is not used in
         * ECB mode.
         */
        public byte[] iv = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
        /**
         * False means process must create and initialize a new Cipher before using it.
         */
        public Boolean initialized = false;

        public AesCipher(Boolean streaming){
            this.streaming = streaming;
        }

        @Override
        public byte[] finish(){
            lastError = GENIE_CRYPTO_SUCCESS;
            // cipher stays null until the first process call, so finish straight after setUp
            // reports NOTINITIALIZED.
            if(cipher == null){
                lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
                return  null;
            }
            if(streaming){
                try {
                    // Returns the buffered tail of the run; doFinal then leaves the Cipher ready
                    // to start over with the same key and IV.
                    return cipher.doFinal();
                } catch (IllegalBlockSizeException e) {
                    lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
                } catch (BadPaddingException e) {
                    lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
                }
                return null;
            } else {
                // Non-streaming runs already finished inside process, so there is nothing left to
                // flush.
                lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
                return null;
            }
        }


        @Override
        public int setParameter(int type, byte[] value){

            lastError = GENIE_CRYPTO_SUCCESS;

            // A key must already be stored, which setUp does through init; if init rejected the
            // key, every option is refused.
            if(key == null){
                lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
                return lastError;
            }
            // Only value[0] is read for the one-byte options; for example, {1} with ALGTYPE
            // selects encryption and {1} with PADDINGTYPE selects PKCS#5.
            if(value == null || value.length == 0){
                lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                return lastError;
            }

            int ret = GENIE_CRYPTO_SUCCESS;

            // Cleared before the switch, so even a rejected value or an unknown type makes the
            // next process call rebuild the cipher.
            initialized = false;

            switch (type) {
                case GENIE_CRYPTO_CTL_ALGTYPE:
                    if(value[0] == GENIE_CRYPTO_TYPE_ENCRYPT){
                        opMode = Cipher.ENCRYPT_MODE;
                    } else if(value[0] == GENIE_CRYPTO_TYPE_DECRYPT){
                        opMode = Cipher.DECRYPT_MODE;
                    } else{
                        ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
                case GENIE_CRYPTO_CTL_PADDINGTYPE:
                    if(value[0] == GENIE_CRYPTO_PADDING_ZERO){
                        padding = "ZeroBytePadding";
                    } else if(value[0] == GENIE_CRYPTO_PADDING_PKCS5){
                        padding = "PKCS5Padding";
                    } else{
                        ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
                case GENIE_CRYPTO_CTL_AESMODE:
                    if(value[0] == GENIE_CRYPTO_AESMODE_ECB){
                        blockMode = "ECB";
                    } else{
                        ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
                case GENIE_CRYPTO_CTL_INITIALVECTOR:
                    // An AES IV is one 16-byte block, so any other length is rejected and the
                    // previous IV stays in place.
                    if( value.length != 32/2){
                        ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    } else{
                        // The caller's array is kept by reference, so later changes to it by the
                        // caller alter the IV used at the next rebuild.
                        iv = value;
                    }
                    break;
                // Unknown control types change no setting and report SUCCESS.
                default:
                    break;
            }

            lastError = ret;

            return ret;
        }

        @Override
        public int init(byte[] key){
            lastError = GENIE_CRYPTO_SUCCESS;
            // Only null and empty keys are checked here; a wrong AES key length surfaces later as
            // INVALIDKEY from process.
            if(key == null || key.length == 0){
                lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                return lastError;
            }
            this.key = key;
            lastError = GENIE_CRYPTO_SUCCESS;
            return 0;
        }

        @Override
        public byte[] process(byte[] data){

            lastError = GENIE_CRYPTO_SUCCESS;

            try {
                // The cipher is rebuilt on the first call after setUp or after any setParameter.
                // With the defaults the transformation is AES/CBC/ZeroBytePadding; choosing ECB
                // and PKCS#5 gives AES/ECB/PKCS5Padding.
                if(!initialized){
                    String transformation = String.format("%s/%s/%s", "AES", blockMode, padding);
                    cipher = Cipher.getInstance(transformation);

                    initialized = true;

                    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

                    // ECB takes no IV, so the IV spec is passed only for CBC.
                    if(!blockMode.equals("ECB")) {
                        IvParameterSpec ivSpec = new IvParameterSpec(iv);
                        cipher.init(opMode, keySpec, ivSpec);
                    } else{
                        cipher.init(opMode, keySpec);
                    }
                }
                // Streaming returns the bytes completed so far and keeps the rest for finish.
                // Non-streaming mode finishes on every call, and doFinal resets the cipher so the
                // next call starts again with the same key and IV.
                if(streaming){
                    return cipher.update(data);
                }
                return cipher.doFinal((data));

            } catch (IllegalStateException e) {
                // Each JCA exception maps to one error code, after which the method returns null.
                lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } catch (IllegalBlockSizeException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
            } catch (BadPaddingException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
            } catch (InvalidKeyException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDKEY;
            } catch (InvalidAlgorithmParameterException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
            } catch (NoSuchAlgorithmException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
            } catch (NoSuchPaddingException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
            }

            return null;

        }
    }
    /**
     * The cipher is keyed once in init. Because RC4 XORs the data with a keystream, this single
     * DECRYPT_MODE cipher also encrypts.
     */
    public class Rc4Cipher implements CryptoDevice{

        public Cipher cipher = null;
        public Boolean streaming = false;

        public Rc4Cipher(Boolean streaming){
            this.streaming = streaming;
        }

        @Override
        public byte[] finish(){
            lastError = GENIE_CRYPTO_SUCCESS;
            // In streaming mode doFinal ends the run and restarts the keystream; non-streaming
            // runs are already complete, so finish reports INVALIDMETHOD.
            if(streaming){
                try {
                    return cipher.doFinal();
                } catch (IllegalBlockSizeException e) {
                    lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
                } catch (BadPaddingException e) {
                    lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
                }
                return null;
            } else {
                lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
                return null;
            }
        }

        @Override
        public int setParameter(int type, byte[] value) {
            // RC4 has no options here, so every control value is accepted and ignored.
            lastError = GENIE_CRYPTO_SUCCESS;
            return 0;
        }

        @Override
        public int init(byte[] key){
            lastError = GENIE_CRYPTO_SUCCESS;
            if(key == null || key.length == 0){
                lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                return lastError;
            }
            try {
                cipher = Cipher.getInstance("ARC4");
                SecretKeySpec keySpec = new SecretKeySpec(key, "ARC4");
                // Unlike AES, keying happens during setUp itself, so a rejected key makes setUp
                // fail at once.
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            } catch (NoSuchAlgorithmException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
            } catch (NoSuchPaddingException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
            } catch (InvalidKeyException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDKEY;
            }

            return lastError;
        }

        @Override
        public byte[] process(byte[] data){

            lastError = GENIE_CRYPTO_SUCCESS;

            // Stays null when init returned before obtaining a Cipher instance, for example on an
            // empty key.
            if(cipher == null){
                lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
                return null;
            }

            try {
                // Streaming keeps the keystream position across calls. Non-streaming doFinal
                // resets it, so each call restarts the keystream from the key.
                if(streaming){
                    return cipher.update(data);
                }
                return cipher.doFinal((data));

            } catch (IllegalStateException e) {
                // Reached when init created the Cipher but failed to key it.
                lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } catch (IllegalBlockSizeException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
            } catch (BadPaddingException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
            }

            return null;

        }
    }
}
