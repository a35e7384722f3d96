/*
 * Wraps one SHA-1 MessageDigest created in the constructor. The reset, update and digest helpers
 * each check mDigest for null, because a failed getInstance leaves it null; in that case they do
 * nothing or return null.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

    public static final String SHA_1 = "SHA-1";

    /*
     * メッセージダイジェストオブジェクト
     */
    public MessageDigest mDigest = null;

    /*
     * コンストラクタ
     */
    public Digest() {
        try {
            mDigest = MessageDigest.getInstance(Digest.SHA_1);
        } catch (NoSuchAlgorithmException e) {
            // 今のところ特にない
        }
    }

    /*
     * 初期化
     */
    private void init() {
        if (mDigest != null) {
            mDigest.reset();
        }
    }

    /*
     * ペイロード追加
     */
    private void update(byte[] payload) {
        if (mDigest != null) {
            mDigest.update(payload);
        }
    }

    /*
     * ダイジェスト値の取得
     */
    private byte[] doFinal() {

        if (mDigest != null) {
            // digest() also resets the engine, so a later update starts a new hash.
            return mDigest.digest();
        }

        return null;
    }
}
