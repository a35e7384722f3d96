package jp.co.fenrovex.bsd.ad.sdk.extension.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
* <div class="ja">
* ダイジェストに関するクラス。<br>
* SHA-1ダイジェストを提供します。
* </div>
*
* <div class="en">
* Digest class.<br>
* SHA-1 digest is provided.
*
* @hide
* </div>
*/
public class Digest {
    /**
     * <div class="ja">アルゴリズム</div>
     * <div class="en">Algorithm</div>
     * @hide
     */
    public static final String SHA_1 = "SHA-1";

    /**
     * <div class="ja">
     * SHA-1ダイジェスト<br>
     * 複数回にわたり入力されたデータのSHA-1値を算出します。<br>
     *
     * [参考]<br>
     * 処理中の状態が不要になった場合に再利用したい（ダイジェスト値が欲しいデータがなくなった場合）ときは、<br>
     * 　init();<br>
     * 　update();<br>
     * 　update();<br>
     * <br>
     * のように、初期化した後に、データを入力してください。<br>
     * <br>
     * ＜使用例(byteBuffer01/byteBuffer02に分割されたデータのダイジェスト値を算出）＞<br>
     * 　Digest digest = new Digest();<br>
     * 　if (digest != null) {<br>
     * 　　　digest.init();<br>
     * 　　　digest.update(byteBuffer01);<br>
     * 　　　digest.update(byteBuffer02);<br>
     * 　　　byte[] bDigest = digest.doFinal();<br>
     * 　}
     * </div>
     * <div class="en">
     * SHA-1 digest<br>
     * The SHA-1 value of the data inputted several times is calculated.<br>
     *
     * [Reference]<br>
     * When you want to reuse the status when it is unnecessary (when the data of the digest value is gone) ,<br>
     * 　digest.init();<br>
     * 　digest.update();<br>
     * 　digest.update();<br>
     * <br>
     * After initializing, please input data.<br>
     * <br>
     * <Use example (digest value of data divided into byteBuffer01 / byteBuffer02) ><br>
     * 　Digest digest = new Digest();<br>
     * 　If (digest!= null) {<br>
     * 　digest.init();<br>
     * 　digest.update (byteBuffer01);<br>
     * 　digest.update (byteBuffer 02);<br>
     * 　byte [] bDigest = digest.doFinal ();<br>
     * 　}<br>
     * @hide
     * </div>
     */
    //CHECKSTYLE:OFF
    public MessageDigest mDigest = null;
    //CHECKSTYLE:ON

    /**
     * <div class="ja">
     * コンストラクタ。<br>
     * SHA-1の呼び出しに失敗したら、メッセージダイジェストはnullとなります。
     * </div>
     * <div class="en">
     * Constructor。 <br>
     * If calling SHA-1 fails, the message digest will be null.
     * </div>
     * @hide
     */
    public Digest() {
        try {
            // If SHA-1 is not available, mDigest stays null. After that, init and update do
            // nothing and doFinal returns null.
            mDigest = MessageDigest.getInstance(SHA_1);
        } catch (NoSuchAlgorithmException e) {
            // The failure is only caught here. The object is still built, holding a null digest.
            e.toString();
        }
    }

    /**
     * <div class="ja">
     * update()でデータ入力された内容からダイジェストを計算します。
     * </div>
     * <div class="en">
     * The digest is calculated from the content inputted by update ().
     *
     * @return
     *   <div class="ja">
     *   ダイジェスト<br>
     *   初期化に失敗したらnullが返ります。
     *   </div>
     *   <div class="en">
     *   Digest<br>
     *   If initialization fails, null will be returned.
     *   </div>
     * @hide
     */
    //CHECKSTYLE:OFF
    public byte[] doFinal() {
    //CHECKSTYLE:ON
        byte[] bDigest = null;
        if (mDigest != null) {
            // digest() also resets the state, so the next update starts a new hash. A SHA-1 result
            // is always 20 bytes.
            bDigest = mDigest.digest();
        }
        return bDigest;
    }

    /**
     * <div class="ja">
     * ダイジェストの初期化をします。
     * </div>
     * <div class="en">
     * Digest is initialized.
     *
     * @hide
     * </div>
     */
    //CHECKSTYLE:OFF
    public void init() {
    //CHECKSTYLE:ON
        if (mDigest != null) {
            // Any input given to update since the last doFinal is discarded. Use this to reuse the
            // object for new data.
            mDigest.reset();
        }
    }

    /**
     * <div class="ja">
     * リソースからのダイジェストデータを入力し、ダイジェストを更新します。
     * </div>
     * <div class="en">
     * Input digest data from resources and update digest.
     *
     * @param bResource
     *   <div class="ja">リソースのバイト配列</div>
     *   <div class="en">Byte array of resources</div>
     * @hide
     * </div>
     */
    //CHECKSTYLE:OFF
    public void update(byte[] bResource) {
    //CHECKSTYLE:ON
        if (mDigest != null) {
            // Input builds up across calls in order, so the order of update calls changes the
            // digest.
            mDigest.update(bResource);
        }
    }
}
