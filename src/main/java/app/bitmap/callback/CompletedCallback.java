/*
 * Forwards a delivered request to the onCompletedPreview handler of its session's listener,
 * passing the result, the document id stored under params key 9 and the request id; nothing
 * happens if no listener, session listener or holder is set.
 */
package app.bitmap.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.callback.holder.RequestHolder;
import app.document.session.DocumentSession;
import app.support.util.AppHelper;

public class CompletedCallback extends ResultCallback {

    @NonNull
    public static final CompletedCallback instance = new CompletedCallback();

    @Nullable
    public CompletedListener listener;

    @Override
    public void deliver(@Nullable RequestHolder holder) {
        CompletedListener listener = this.listener;
        if (listener != null) {
            // Any listener that is not a DocumentSession makes this cast throw.
            DocumentSession session = (DocumentSession) listener;
            if (session.listener != null && holder != null) {
                int documentId = AppHelper.getIntValue(holder.params, 9);
                session.listener.onCompletedPreview(session, holder.result, documentId, holder.requestId);
            }
        }
    }

    public interface CompletedListener {
    }
}
