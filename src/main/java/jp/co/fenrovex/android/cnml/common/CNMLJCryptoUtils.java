/*
 * Wraps the standard Java cipher and hash APIs in two static helpers that return null instead of
 * throwing: crypt encrypts or decrypts a whole buffer in one doFinal call, and
 * generateMessageDigest hashes a buffer. Each helper first checks its required arguments and, if
 * one is missing, logs a parameter error and returns null, so callers must treat null as failure.
 */
package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import app.log.Log2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <PRE>
 * 暗号化・ハッシュ生成処理ラッパークラス
 * </PRE>
 */
public final class CNMLJCryptoUtils {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // public static method.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <PRE>
     * 暗号化/復号化処理
     * </PRE>
     * @param isEncrypt                   本メソッドが暗号化の場合はtrue、復号化の場合はfalse
     * @param transformationAlgorithmName 変換アルゴリズムとパディングスキームの組合せアルゴリズム
     * @param sourceData                  変換を行う対象のデータ
     * @param key                         共通鍵(とりあえずバッファ渡し)
     * @param algorithm                   共通鍵の生成アルゴリズム
     * @param initializationVectorData    IV(とりあえずバッファ渡し)
     */
    @Nullable
    public static byte[] crypt(boolean isEncrypt,
                               @Nullable String transformationAlgorithmName,
                               @Nullable byte[] sourceData,
                               @Nullable byte[] key,
                               @Nullable String algorithm,
                               @Nullable byte[] initializationVectorData) {
        // Stays null on every failure path, so a null return means bad arguments or a caught
        // exception.
        byte[] resultData = null;

        // The IV is the only optional input; a null transformation, data, key or key algorithm
        // stops here before any cipher call.
        if ((transformationAlgorithmName == null) ||
                (sourceData == null) ||
                (key == null) ||
                (algorithm == null)) {
            Log2.logStaticCall(0, CNMLJCryptoUtils.class, "crypt()", "parameter error");
        } else {
            try {
                //共通鍵生成
                SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);

                //暗号化/復号化エンジン生成
                Cipher cipher = Cipher.getInstance(transformationAlgorithmName);

                int mode = Cipher.DECRYPT_MODE;
                if (isEncrypt) {
                    mode = Cipher.ENCRYPT_MODE;
                }

                //初期ベクターされていない場合
                if (initializationVectorData == null) {
                    // Without an IV the provider supplies its own parameters; for a mode that
                    // needs an IV, decrypt init throws, and the catch below turns that into a null
                    // result.
                    cipher.init(mode, secretKey);
                } else { //初期ベクターがセットされている場合
                    cipher.init(mode, secretKey, new IvParameterSpec(initializationVectorData));
                }

                // Processes the whole input at once, adding or removing padding as the
                // transformation says; a wrong key length or bad padding shows up as an exception
                // here or at init.
                resultData = cipher.doFinal(sourceData);
            } catch (Exception e) {
                // Every exception, checked or runtime, is logged here, including an unknown
                // transformation name, and resultData is left null.
                Log2.printTrace(e);
            }
        }

        return resultData;
    }

    /**
     * <PRE>
     * メッセージダイジェスト生成
     * </PRE>
     * @param algorithm  メッセージダイジェスト生成アルゴリズム
     * @param sourceData 変換を行う対象のデータ
     */
    @Nullable
    public static byte[] generateMessageDigest(@Nullable String algorithm,
                                               @Nullable byte[] sourceData) {
        // Both inputs are required; an empty array is still hashed and gives the algorithm's
        // digest of empty input.
        if ((algorithm == null) ||
                (sourceData == null)) {
            Log2.logStaticCall(0, CNMLJCryptoUtils.class, "generateMessageDigest()", "parameter error");
            return null;
        }

        try {
            // ダイジェスト生成
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if (messageDigest == null) {
                return null;
            }

            // ハッシュ値を生成する
            messageDigest.update(sourceData);

            // digest() also resets the instance, but each call creates a new one anyway.
            return messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            // Only an unknown algorithm name is caught here; any other exception reaches the
            // caller.
            Log2.printTrace(e);
            return null;
        }
    }
}
