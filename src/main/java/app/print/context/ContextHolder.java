package app.print.context;

import android.content.Context;

/**
 * Class that has Context object.
 *
 */
public class ContextHolder {
    /**
     * Public and mutable; holds whatever Context was given, null included.
     */
    public Context context;

    public ContextHolder(Context context) {this.context = context;}
}
