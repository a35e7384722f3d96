/*
 * Concrete document whose pages are PageInfo objects. It holds the id counter and the string
 * attributes that the base constructor fills in, plus a listener for preview bitmaps.
 */
package app.document.session;

import app.bitmap.BitmapResult;
import app.bitmap.callback.CompletedCallback;
import app.bitmap.callback.LoadedCallback;

import java.io.File;
import java.util.HashMap;

public class DocumentSession extends DocumentBase<PageInfo> implements CompletedCallback.CompletedListener, LoadedCallback.LoadedListener {
    public static int nextId = -1;
    /**
     * Must stay without an initializer, because one would run after the base constructor and
     * replace the map that holds "Id".
     */
    public HashMap<String, String> attributes;

    public DocumentListener listener = null;

    public DocumentSession(File file) {
        super(file);
    }

    public interface DocumentListener {
        void onLoadedPreview(DocumentSession source, BitmapResult bp, int documentId, int requestId);
        void onCompletedPreview(DocumentSession source, BitmapResult bp, int documentId, int requestId);
    }
}
