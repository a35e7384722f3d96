/*
 * Holds a name and an optional icon for one entry; SectionInfo keeps a list of these as its
 * heading items.
 */
package app.domain.velvanex.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * アイコンのアイテムの情報を保持する型。
 */
public final class IconItem {
    /** アイテムの名前. */
    public String name;
    /** アイテムのアイコン. */
    @Nullable
    public Drawable icon;

    /**
     * コンストラクタ.
     *
     * @param name アイテムの名前
     * @param icon アイテムのアイコン
     */
    public IconItem(@NonNull final String name, @Nullable final Drawable icon){
        // Only icon may be null here.
        this.name = name;
        this.icon = icon;
    }
}
