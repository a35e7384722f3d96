package app.domain.velvanex.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * シーンの情報の単一アイテムを表す型。
 */
public final class SceneItem extends Item {
    /** アイテムの名前. */
    public String name;
    /** セクションの見出しの情報. */
    @Nullable
    public SectionInfo header;
    /** アイテムのSubtitle. */
    public String subtitle;
    /** アイテムのアイコン. */
    @Nullable
    public Drawable icon;
    /** リンクの情報. */
    public LinkInfo info;

    /**
     * コンストラクタ.
     *
     * @param name     アイテムの名前
     * @param header   セクションの見出しの情報
     * @param subtitle アイテムのSubtitle
     * @param icon     アイテムのアイコン
     * @param info     リンクの情報
     */
    public SceneItem(@NonNull final String name, @Nullable final SectionInfo header,
                     @NonNull final String subtitle, @NonNull final Drawable icon,
                     @NonNull final LinkInfo info){
        // The type is fixed to SCENE_ITEM, which is distinct from SCENES, the container type.
        super(ItemType.SCENE_ITEM);
        this.name = name;
        this.header = header;
        this.subtitle = subtitle;
        this.icon = icon;
        // Unlike the info of InkSetItem, info is declared non-null here, so a scene item is
        // expected to carry link data.
        this.info = info;
    }
}
