/*
 * Loads drawables with the theme-aware getDrawable overload and no theme. DrawableLoader.create
 * picks this loader on API 22 and above.
 */
package drawable.loader;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

@TargetApi(22)
public class Api22DrawableLoader extends Api21DrawableLoader {

    @Nullable
    @Override
    public Drawable loadDrawable(@Nullable Resources res, int drawableId) {
        return res.getDrawable(drawableId, null);
    }

}
