/*
 * Hands a delivered request to onLoadedPreview on the listener of the DocumentSession set as
 * listener, with the result, the document id from params key 9 and the request id; a null
 * listener, session listener or holder drops the call.
 */
package app.bitmap.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.callback.holder.RequestHolder;
import app.document.session.DocumentSession;
import app.support.util.AppHelper;

public class LoadedCallback extends ResultCallback {

    @NonNull
    public static final LoadedCallback instance = new LoadedCallback();

    @Nullable
    public LoadedListener listener;

    @Override
    public void deliver(@Nullable RequestHolder holder) {
        LoadedListener listener = this.listener;
        if (listener != null) {
            // This cast throws for a listener that is not a DocumentSession.
            DocumentSession session = (DocumentSession) listener;
            if (session.listener != null && holder != null) {
                int documentId = AppHelper.getIntValue(holder.params, 9);
                session.listener.onLoadedPreview(session, holder.result, documentId, holder.requestId);
            }
        }
    }

    public interface LoadedListener {
    }
}
