/*
 * Wraps a SHA-256 MessageDigest created in the constructor, with helpers to reset it, feed it
 * bytes and produce the hash. If the algorithm is unavailable, the field stays null and each
 * helper skips its work.
 */
package jp.co.fenrovex.ij.libeishelper.jni;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

/**
 * ハッシュ値生成クラス
 *
 */
public class Digest {
    /** ハッシュアルゴリズム */
    private static final String SHA_ALGORITHM = "SHA-256";

    public MessageDigest mDigest = null;

    /**
     * コンストラクタ
     * <p>{@link Digest#SHA_ALGORITHM}のハッシュ関数を使うための {@link MessageDigest}を初期化する
     */
    public Digest() {
        try {
            mDigest = MessageDigest.getInstance(SHA_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // The failure is only logged, so the object is still built with mDigest null.
            EISLog.e(e.toString());
        }
    }

    /**
     * ハッシュ値計算初期化
     */
    private void init() {
        if (mDigest != null)
            mDigest.reset();
    }

    /**
     * 生成するのに使用されるデータを追加
     * @param src 所定のハッシュアルゴリズムにおいてbyteのレコードが読み込まれる
     */
    private void update(byte[] src) {
        if (mDigest != null)
            mDigest.update(src);
    }

    /**
     * ハッシュ処理するデータ(最終)を追加してダイジェスト生成
     * @return ハッシュ値
     */
    private byte[] doFinal() {
        // Remains null when no digest instance exists.
        byte[] result = null;
        if (mDigest != null)
            result = mDigest.digest();

        return result;
    }
}
