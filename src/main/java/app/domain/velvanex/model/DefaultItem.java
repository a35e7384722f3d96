package app.domain.velvanex.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 画像とSubtitleのアイテムを示す型。
 */
public final class DefaultItem extends Item {
    /** アイテムの名前. */
    public String name;
    /** セクションの見出しの情報. */
    @Nullable
    public SectionInfo header;
    /** アイテムのアイコン. */
    @Nullable
    public Drawable icon;
    /** アイテムのSubtitle. */
    public String subtitle;
    /** アイテムのテキストラベル. */
    public @Nullable
    LabelTriple footer;
    /** アイテムのアクション情報のキー. */
    public String action;

    /**
     * コンストラクタ.
     *
     * @param name     アイテムの名前
     * @param header   セクションの見出しの情報
     * @param icon     アイテムのアイコン
     * @param subtitle アイテムのSubtitle
     * @param footer   アイテムのテキストラベル
     * @param action   アイテムのアクション情報のキー
     */
    public DefaultItem(@NonNull final String name, @Nullable final SectionInfo header, @NonNull final Drawable icon,
                       @NonNull final String subtitle, @Nullable final LabelTriple footer, @NonNull final String action){
        // The type is fixed to DEFAULT and must match this class for code that switches on
        // Item.type.
        super(ItemType.DEFAULT);
        this.name = name;
        // header and footer may be null, while the other arguments are declared non-null.
        this.header = header;
        this.icon = icon;
        this.subtitle = subtitle;
        this.footer = footer;
        this.action = action;
    }
}
