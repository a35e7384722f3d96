package app.domain.velvanex.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * メッセージやアイコン等と共に、プログレスを表示するアイテムを示す型。
 */
public final class ProgressItem extends Item {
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
    /** プログレスの情報. */
    public ProgressInfo progress;
    /** アイテムのアクション情報のキー. */
    public String action;


    /**
     * コンストラクタ.
     *
     * @param name     アイテムの名前
     * @param header   セクションの見出しの情報
     * @param icon     アイテムのアイコン
     * @param subtitle アイテムのSubtitle
     * @param progress プログレスの情報
     * @param action   アイテムのアクション情報のキー
     */
    public ProgressItem(@NonNull final String name, @Nullable final SectionInfo header,
                        @NonNull final Drawable icon, @NonNull final String subtitle,
                        @NonNull final ProgressInfo progress, @NonNull final String action){
        // The type is fixed to PROGRESS and must match this class for code that switches on
        // Item.type.
        super(ItemType.PROGRESS);
        this.name = name;
        this.header = header;
        this.icon = icon;
        this.subtitle = subtitle;
        // progress is declared non-null, and its percent is kept as given with no range check
        // here.
        this.progress = progress;
        this.action = action;
    }
}
