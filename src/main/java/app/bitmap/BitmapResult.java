/*
 * Carries the bitmap a DecodeTask produced; null until one is set.
 */
package app.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class BitmapResult {

    @Nullable
    public Bitmap bitmap;
}
