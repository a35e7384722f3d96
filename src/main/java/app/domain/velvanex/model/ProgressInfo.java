package app.domain.velvanex.model;

import androidx.annotation.NonNull;

/**
 * プログレスの情報を保持する型。
 */
public final class ProgressInfo {
    /** パーセント. */
    public int percent;
    /** メッセージ. */
    public String message;

    /**
     * コンストラクタ.
     *
     * @param max 最大値 (使用しない)
     * @param current 現在値
     * @param message メッセージ
     */
    public ProgressInfo(final int max, final int current, @NonNull final String message){
        // current is stored unchanged, so callers must pass a value already in percent; for
        // example, current 40 gives percent 40.
        this.percent = current;
        this.message = message;
    }
}
