/*
 * Wraps a non-null context and keeps its application context, failing with a message if
 * getApplicationContext returns null.
 */
package analytics.dispatch;

import android.content.Context;

import app.support.util.AppHelper;

/**
 * The wrapper around context used in analytics.
 */
public final class ContextHolder {

    /**
     * Application context.
     */
    public final Context context;

    /**
     * Application context.
     */
    public final Context applicationContext;

    public ContextHolder(Context context) {
        AppHelper.requireNonNull(context);

        Context applicationParent = context.getApplicationContext();
        AppHelper.requireNonNullWith(applicationParent, "Application context can't be null");

        // Both fields hold the same application context object, never the context passed in.
        this.context = applicationParent;
        this.applicationContext = applicationParent;
    }
}
