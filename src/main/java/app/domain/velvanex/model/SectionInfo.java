package app.domain.velvanex.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * セクションの見出しの情報を保持する型。
 */
public final class SectionInfo {
    /** タイトル. */
    public String title;
    /** アイテムリスト. */
    public List<IconItem> items;
    /** キー. */
    public String key;

    /**
     * コンストラクタ.
     *
     * @param title ヘッダーのタイトル
     * @param items 見出しアイテムのリスト
     * @param key   見出しのキー
     */
    public SectionInfo(@NonNull final String title, @NonNull final List<IconItem> items,
                       @NonNull final String key){
        this.title = title;
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show through items.
        this.items = items;
        this.key = key;
    }
}
