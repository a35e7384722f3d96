package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

/**
 * <pre>
 * キャンセル可能なオペレーションのabstractクラス
 * </pre>
 */
public abstract class CbioOperation implements Runnable {

    /**
     * キャンセルフラグ
     */
    public volatile boolean mCanceled = false;

    /**
     * キャンセル済みか取得する
     * (スレッドの割り込みもキャンセルとして扱う)
     *
     * @return キャンセル済みならtrue
     */
    public boolean isCanceled() {
        // Thread.interrupted() clears the interrupt status, so the flag keeps it; once true it
        // stays true.
        if (Thread.interrupted()) {
            mCanceled = true;
        }
        return mCanceled;
    }

    /**
     * キャンセルフラグを立てる
     */
    public void setCanceledTrue() {
        mCanceled = true;
    }

    /**
     * Retry-After ヘッダの待ち時間[秒]を取得する
     * (ヘッダが無い場合、秒数でない場合（HTTP日付など）は既定の30秒)
     */
    public static int retryAfterSeconds(String header) {
        if (header != null) {
            try {
                return Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                // 秒数でない場合は既定値
            }
        }
        return 30;
    }

}
