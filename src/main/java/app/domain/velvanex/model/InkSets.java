/*
 * Groups InkSetItem entries under one title and tags itself INK_SETS, so code reading Item.type
 * can treat the whole set as one entry.
 */
package app.domain.velvanex.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * インクセットの情報を表す型。Itemとして使用される。
 */
public final class InkSets extends Item {
    /** インクセットの情報を表す型のリスト. */
    public List<InkSetItem> items;
    /** タイトル. */
    public String title;

    /**
     * コンストラクタ.
     *
     * @param items インクセットの情報を表す型のリスト
     * @param title タイトル
     */
    public InkSets(@NonNull final List<InkSetItem> items, @NonNull final String title){
        // The type tag is fixed here; the list reference is stored as given.
        super(ItemType.INK_SETS);
        this.items = items;
        this.title = title;
    }
}
