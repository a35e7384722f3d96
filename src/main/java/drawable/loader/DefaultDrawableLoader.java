/*
 * Base loader that uses the deprecated single-argument Resources.getDrawable. It stays abstract
 * because camera counting is left to subclasses.
 */
package drawable.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public abstract class DefaultDrawableLoader extends DrawableLoader {

    @Nullable
    @SuppressWarnings("deprecation")
    @Override
    public Drawable loadDrawable(@Nullable Resources res, int drawableId) {
        return res.getDrawable(drawableId);
    }

}
