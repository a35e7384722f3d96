/*
 * Describes one job with a content URI, an optional tag and a cancel flag. The flag is held in an
 * AtomicBoolean, so threads read and set it without locking. hasTag is true once tag is non-null.
 * RequestListener is an empty marker that L3StreamProvider extends to supply a decrypting stream
 * for a request.
 */
package job;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single job request
 */
public class JobRequest {
    /** The content uri */
    public Uri uri;
    /** Job tag */
    public String tag;

    public AtomicBoolean cancelled = new AtomicBoolean();

    public RequestListener listener;

    public JobRequest(Uri uri) {
        this.uri = uri;
        cancelled.set(true);
    }

    public JobRequest(Uri content, boolean startCancelled) {
        this.uri = content;
        cancelled.set(startCancelled);
    }

    public boolean hasTag() {
        return tag != null;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public interface RequestListener {

    }

    /**
     * Opens the decrypted stream of a protected page.
     */
    public interface L3StreamProvider extends RequestListener {
        javax.crypto.CipherInputStream openDecryptedStream(java.io.InputStream stream, JobRequest request);
    }
}
