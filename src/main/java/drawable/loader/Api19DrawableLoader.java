/*
 * Adds nothing to its parent; marks API level 19 in the loader chain.
 */
package drawable.loader;

import android.annotation.TargetApi;

@TargetApi(19)
public abstract class Api19DrawableLoader extends Api18DrawableLoader {
}
