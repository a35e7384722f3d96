/*
 * Decrypts Base64-encoded AES/CBC ciphertext into strings. Its three constants are each decrypted
 * once, when the class is initialized, with the same key and IV; each key and IV is built by
 * joining four Base64 fragments with joinParts and is Base64-decoded again inside decryptAes.
 * Every failure yields "" rather than an exception, so a constant that cannot be decrypted becomes
 * an empty string.
 */
package app.net.client;

import android.util.Base64;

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
 * 定数／鍵などからの復号.
 *
 * <p>
 * Base64, AES 等から成る復号処理をまとめる。
 */
public class StringCipher {
    /** 復号済みの定数1. */
    public static final String primaryCipherText = decryptAes(
            "VuefmT0bzU27Tcq87V1wJxoGJHyVCgvMepfD5ufsWsf9i0FVAdQbhLB3ex8sfAyd",
            joinParts("Y2NzX2", "FuZHJv", "aWRfa2", "V5Xw=="),
            joinParts("Y2NzX2", "FuZHJv", "aWRfaX", "ZfXw==")
    );

    /** 復号済みの定数2. */
    public static final String secondCipherText = decryptAes(
            "6ReFnqaXRfEj1JUUKD+WAg==",
            joinParts("Y2NzX2", "FuZHJv", "aWRfa2", "V5Xw=="),
            joinParts("Y2NzX2", "FuZHJv", "aWRfaX", "ZfXw==")
    );

    /** 復号済みの定数3. */
    public static final String thirdCipherText = decryptAes(
            "pc9FY6EXDAeumzyOleJlEQ==",
            joinParts("Y2NzX2", "FuZHJv", "aWRfa2", "V5Xw=="),
            joinParts("Y2NzX2", "FuZHJv", "aWRfaX", "ZfXw==")
    );

    /**
     * 文字列を Base64 デコード.
     *
     * @param base64Text Base64 文字列
     * @return デコード済みのバイト列
     */
    public static byte[] decodeBase64(String base64Text) {
        // NO_WRAP decodes a single unbroken Base64 string; malformed input makes Android's
        // Base64.decode throw IllegalArgumentException, which decryptAes catches in its outer
        // handler.
        return Base64.decode(base64Text, Base64.NO_WRAP);
    }

    /**
     * Base64 エンコードされたデータを AES で復号.
     *
     * @param encText    暗号文
     * @param secretKey  鍵
     * @param iv         データを暗号化するために使用された初期ベクトル
     * @return 復号した文字列（失敗時は空文字）
     */
    public static String decryptAes(String encText, String secretKey, String iv) {
        byte[] decodedText;
        try {
            // All three inputs are decoded before any cipher work, so bad Base64 in any one of
            // them goes straight to the outer catch.
            byte[] encData = decodeBase64(encText);
            byte[] keyData = decodeBase64(secretKey);
            byte[] ivData = decodeBase64(iv);

            decodedText = null;
            try {
                // For CBC mode the key must decode to 16, 24 or 32 bytes and the IV to exactly 16
                // bytes; any other length raises InvalidKeyException or
                // InvalidAlgorithmParameterException, which the inner catch absorbs.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(
                        Cipher.DECRYPT_MODE,
                        new SecretKeySpec(keyData, "AES"),
                        new IvParameterSpec(ivData)
                );
                // With PKCS5 padding, a wrong key or IV usually surfaces here as
                // BadPaddingException, and ciphertext whose length is not a multiple of 16 as
                // IllegalBlockSizeException.
                decodedText = cipher.doFinal(encData);
            } catch (NoSuchAlgorithmException
                    | NoSuchPaddingException
                    | InvalidKeyException
                    | InvalidAlgorithmParameterException
                    | BadPaddingException
                    | IllegalBlockSizeException
                    e) {
                // 復号失敗時は空文字を返す
            }
        } catch(Exception e) {
            // Anything the inner catch does not list, such as a Base64 decoding error, lands here;
            // the stack trace is printed and the result falls back to "".
            e.printStackTrace();
            decodedText = null;
        }

        // Both failure paths leave decodedText null, so this single check turns every failure into
        // an empty string.
        if (decodedText == null) {
            decodedText = "".getBytes();
        }
        // The bytes are turned into text with the platform default charset, which is UTF-8 on
        // Android.
        return new String(decodedText);
    }

    /**
     * 4つの文字列を連結する.
     *
     * @param part1 1番目の文字列
     * @param part2 2番目の文字列
     * @param part3 3番目の文字列
     * @param part4 4番目の文字列
     * @return 連結した文字列
     */
    public static String joinParts(String part1, String part2, String part3, String part4) {
        // StringBuilder appends a null part as the text "null", so null arguments are not
        // rejected.
        StringBuilder sb = new StringBuilder();
        sb.append(part1);
        sb.append(part2);
        sb.append(part3);
        sb.append(part4);
        return sb.toString();
    }
}
