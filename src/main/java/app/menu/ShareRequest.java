/*
 * Immutable-reference result of a parsed share intent. It holds at least one URI plus an optional
 * execution ID.
 */
package app.menu;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ShareRequest {

    @NonNull
    public final ArrayList<Uri> uris;

    @Nullable
    public final String executionId;

    public ShareRequest(@NonNull ArrayList<Uri> target, @Nullable String executionId) {
        // An empty list is refused here. The list reference is kept as given, not copied, so later
        // changes by the caller show through.
        if (target.size() == 0) {
            throw new IllegalStateException("given uris is empty.");
        }
        this.uris = target;
        this.executionId = executionId;

    }
}
