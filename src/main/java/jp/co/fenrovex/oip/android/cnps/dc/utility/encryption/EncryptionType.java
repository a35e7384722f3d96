package jp.co.fenrovex.oip.android.cnps.dc.utility.encryption;

/**
 * class for Encryption type
 */
public class EncryptionType {

    /** type:RC4 */
    public static final String ENCRYPTION_MODE = "RC4";

    /** Cipher_instance:ARC4 */
    public static final String CIPHER_INSTANCE = "ARC4";

    /** key bit :128Bit */
    public static final int KEY_SIZE = 16;

}
