/*
 * Abstract base that holds an Android Context and rejects null at construction. The static
 * AtomicInteger sequence is one counter shared by every subclass and instance.
 */
package app.device.base;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ContextBase {
    public static AtomicInteger sequence = new AtomicInteger();

    public Context context;

    /**
     * @param context {@code Context} object, must not be null
     */
    public ContextBase(final Context context) {
        if ( context != null ) {
            this.context = context;
        } else {
            throw new IllegalArgumentException( "context cannot be null" );
        }
    }

}
