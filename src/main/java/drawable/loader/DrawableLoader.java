package drawable.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implementations to load different types of drawables depending on the version of Android used.
 */
public abstract class DrawableLoader {

    @Nullable
    public abstract Drawable loadDrawable(@Nullable Resources resources, int drawableId);

    /**
     * Returns a new instance on each call: Api22 on SDK 22 and above, Api21 otherwise.
     */
    @NonNull
    public static DrawableLoader create() {
        if (Build.VERSION.SDK_INT >= 22)
            return new Api22DrawableLoader();
        return new Api21DrawableLoader();
    }

    /**
     * The Api21 implementation returns 0 when the context, service or camera list is unavailable.
     */
    public abstract int getCameraCount();
}
