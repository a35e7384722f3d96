/*
 * Adds nothing to its parent; marks API level 18 in the loader chain.
 */
package drawable.loader;

import android.annotation.TargetApi;

@TargetApi(18)
public abstract class Api18DrawableLoader extends Api16DrawableLoader {
}
