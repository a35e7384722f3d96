/*
 * Static helpers that strip drawables from views and set an ImageView image from a resource id.
 * Loading goes through a DrawableLoader chosen for the running API level, using the shared
 * application context's resources.
 */
package drawable.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.context.AppContextHolder;
import app.log.Log2;

public class ViewDrawableUtil {

    /**
     * Clears all the drawables of the view.
     */
    public static void clearDrawables(@Nullable View view) {
        if (view != null) {
            // The background is cleared for every view type before the type-specific images.
            view.setBackground(null);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Both compound drawable setters are called with nulls, so no compound image is
                // left.
                textView.setCompoundDrawables(null, null, null, null);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
        }
    }

    /**
     * Returns true only when a drawable was set. It returns false for a null view, id 0, null
     * resources, or two failed loads.
     */
    public static boolean setDrawableResource(@Nullable ImageView imageView, int resId) {
        if (imageView != null) {
            Drawable drawable = null;
            if (resId != 0) {
                // AppContextHolder.context must already be set before this is called.
                Resources res = AppContextHolder.context.getResources();
                if (res != null) {
                    // Try once more after a GC if loading fails
                    int retry = 0;
                    // retry starts at 0. The first failure runs a GC and flips it to 1, so the
                    // load runs again. A second failure flips it back to 0 and breaks, so there
                    // are at most two attempts.
                    while (true) {
                        try {
                            drawable = DrawableLoader.create().loadDrawable(res, resId);
                            break;
                        } catch (Throwable e) {
                            System.gc();
                            retry ^= 1;
                            Log2.printTrace(e);
                            if (retry == 0) {
                                break;
                            }
                        }
                    }
                }
            }
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                return true;
            }
        }
        return false;
    }
}
