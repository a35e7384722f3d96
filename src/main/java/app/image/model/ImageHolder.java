/*
 * Wraps a single bitmap that may be null, in a public mutable field.
 */
package app.image.model;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * 画像を保持するモデル
 */
public class ImageHolder {

    public Bitmap bitmap;

    public ImageHolder(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
