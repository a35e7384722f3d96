/*
 * Adds nothing to DefaultDrawableLoader; marks API level 16 in the loader chain.
 */
package drawable.loader;

import android.annotation.TargetApi;

@TargetApi(16)
public abstract class Api16DrawableLoader extends DefaultDrawableLoader {
}
