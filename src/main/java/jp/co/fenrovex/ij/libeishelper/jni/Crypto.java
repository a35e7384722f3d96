package jp.co.fenrovex.ij.libeishelper.jni;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

/**
 * 暗号・復号クラス
 *
 */
public class Crypto {

    /**
     * AESアルゴリズム
     */
    public static final String ALGORITHM_AES = "AES";
    /**
     * 暗号化・復号の変換仕様
     */
    public static final String[] ENCRYPTION_TRANSFORMATION = {"AES/CBC/PKCS7Padding"};
    /**
     * Indexed by the cnt argument of encryptAes and decryptAes. Only 0 is valid; any other value
     * throws ArrayIndexOutOfBoundsException, which transform does not catch.
     */
    public static final String[] DECRYPTION_TRANSFORMATION = {"AES/CBC/PKCS7Padding"};

    /**
     * byte型の16進数字符列への変換
     * <p>byteをintに変換するには b2u()メソッドを使用する
     * @param left 変換するbyte型
     * @return byte型の16進数字符("21"などの2字符)
     */
    public static String b2hex(byte left) {
        // Pads to two digits: 0x0A gives "a", then "A", then "0A".
        String hex = Integer.toHexString(b2u(left)).toUpperCase(Locale.getDefault());
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * byteを符号なしの値に変換
     * @param left 変換するbyte型
     * @return 0～255のint値
     */
    public static int b2u(byte left) {
        // The char cast sign-extends a negative byte, and the mask keeps the low 8 bits: -1
        // becomes 0xFFFF & 0xFF = 255.
        return (int)((char)left & 0xff);
    }

    /**
     * hexdump
     * <p>デバッグ用
     * @param src dump対象のbyte配列
     */
    public static String hexdump(byte[] src) {
        StringBuilder builder = new StringBuilder();

        // Every byte is followed by a space, so {0x01, (byte)0xAB} gives "01 AB ".
        for (byte b : src) {
            builder.append(Crypto.b2hex(b));
            builder.append(" ");
        }
        return builder.toString();
    }

    /**
     * 暗号化・復号実処理
     * <p>引数のデータを暗号化または復号し、結果を返却する
     * @param mode {@link Cipher#ENCRYPT_MODE} 暗号化・復号モード
     * @param transformation 変換仕様
     * @param key 暗号化キー
     * @param iv 16-byte初期化ベクトル
     * @param src 対象データ
     * @return 処理結果 失敗した場合は null
     */
    public static byte[] transform(int mode, String transformation, byte[] key, byte[] iv, byte[] src) {

        EISLog.i(new StringBuilder()
                .append("mode  : \n").append((mode == Cipher.ENCRYPT_MODE) ? "Encrypt" : "Decrypt")
                .toString());
        byte[] result;
        try {
            Cipher cihper = Cipher.getInstance(transformation);
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes. Otherwise the exception is
            // caught and null is returned.
            cihper.init(mode, new SecretKeySpec(key, ALGORITHM_AES), new IvParameterSpec(iv));
            // A wrong key or damaged input on decryption usually ends in BadPaddingException,
            // which also returns null.
            result = cihper.doFinal(src);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            EISLog.e(e.toString());
            return null;
        }

        return result;
    }

    /**
     * 暗号化実処理
     * @param key 暗号化キー
     * @param iv 16-byte初期化ベクトル
     * @param src 暗号化対象データ
     * @return 暗号化結果 失敗した場合は null
     */
    public static byte[] encryptAes(byte[] key, byte[] iv, byte[] src, int cnt) {

        return transform(Cipher.ENCRYPT_MODE, ENCRYPTION_TRANSFORMATION[cnt], key, iv, src);
    }

    /**
     * 復号実処理
     * @param key 暗号化キー
     * @param iv 16-byte初期化ベクトル
     * @param src 復号対象データ
     * @return 復号結果 失敗した場合は null
     */
    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] src, int cnt) {

        return transform(Cipher.DECRYPT_MODE, DECRYPTION_TRANSFORMATION[cnt], key, iv, src);
    }
}
