package jp.co.fenrovex.oip.android.opal.mobileatp.util;

/**
 * A hex-decoding utility.
 */
public class HexDecoder {
    /* Helpers */

    /**
     * Decodes a hex string.
     * <p>
     * The decoded bytes are turned into a <code>String</code> with the platform's default charset.
     * A trailing odd character is ignored.
     * </p>
     * @param hex
     *          a hex string with an even number of characters
     * @return the decoded string
     */
    public static String hexToString(String hex) {
        byte[] b = null;
        try {
            b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 0x10);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return new String(b);
    }
}
