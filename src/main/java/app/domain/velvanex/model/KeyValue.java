package app.domain.velvanex.model;

import androidx.annotation.NonNull;

/**
 * キーと値を表す型。
 */
public class KeyValue {
    /** キー. */
    public String key;
    /** 値. */
    public String value;

    /**
     * コンストラクタ.
     *
     * @param key   キー
     * @param value 値
     */
    public KeyValue(@NonNull final String key, @NonNull final String value){
        // Both parts are declared non-null, and duplicate keys are not checked here.
        this.key = key;
        this.value = value;
    }
}
