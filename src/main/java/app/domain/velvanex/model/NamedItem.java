package app.domain.velvanex.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 名称を持つアイテムの型。
 */
public class NamedItem {
    /** テキスト. */
    public String text;

    /**
     * コンストラクタ.
     *
     * @param text テキスト
     * @param unused 使用しない
     */
    public NamedItem(@NonNull final String text, @Nullable final String unused){
        // Only text is kept, so items with equal text look the same whatever second value was
        // passed.
        this.text = text;
    }
}
