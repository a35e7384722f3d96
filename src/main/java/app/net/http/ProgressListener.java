package app.net.http;

/**
 * Told how much of an upload HttpUrlTransport has written: cumulative bytes of the total.
 */
public interface ProgressListener {
    void notifyUploadProgress(int id, long current, long total);
}
