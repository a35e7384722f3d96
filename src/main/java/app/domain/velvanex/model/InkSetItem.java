package app.domain.velvanex.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * インクセットの情報の単一アイテムを表す型。
 */
public final class InkSetItem extends Item {
    /** アイテムの名前. */
    public String name;
    /** セクションの見出しの情報. */
    public @Nullable
    SectionInfo header;
    /** Drawableアイテムのリスト. */
    public List<DrawableItem> items;
    /** アイテムのアイコン. */
    @Nullable
    public Drawable icon;
    /** アイテムのSubtitle. */
    public String subtitle;
    /** リンクの情報. */
    @Nullable
    public LinkInfo info;

    /**
     * コンストラクタ.
     *
     * @param name     アイテムの名前
     * @param header   セクションの見出しの情報
     * @param items    Drawableアイテムのリスト
     * @param icon     アイテムのアイコン
     * @param subtitle アイテムのSubtitle
     * @param info     リンクの情報
     */
    public InkSetItem(@NonNull final String name, @Nullable final SectionInfo header,
                      @NonNull final List<DrawableItem> items, @NonNull final Drawable icon,
                      @NonNull final String subtitle, @Nullable final LinkInfo info){
        // This is fixed to INK_SET_ITEM, which is distinct from INK_SETS, the type of the InkSets
        // container that holds these items.
        super(ItemType.INK_SET_ITEM);
        this.name = name;
        this.header = header;
        // The items list is kept by reference, and an empty list is accepted.
        this.items = items;
        this.icon = icon;
        this.subtitle = subtitle;
        this.info = info;
    }
}
