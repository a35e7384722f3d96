package app.domain.velvanex.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Drawableのアイテムの情報を保持する型。
 */
public final class DrawableItem {
    /** 画像Drawable. */
    public Drawable icon;
    /** ラベル. */
    public String label;

    /**
     * コンストラクタ.
     *
     * @param icon 画像Drawable
     * @param label ラベル
     */
    public DrawableItem(@NonNull final Drawable icon, @NonNull final String label){
        // Both arguments are declared non-null, and the drawable is shared with the caller, not
        // copied.
        this.icon = icon;
        this.label = label;
    }
}
