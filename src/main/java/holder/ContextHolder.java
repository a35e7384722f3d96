/*
 * Mutable wrapper that carries an Android Context in a public field.
 */
package holder;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
