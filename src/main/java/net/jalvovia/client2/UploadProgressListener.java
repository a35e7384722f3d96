/*
 * Receives upload progress: connection id, bytes sent so far, and total length.
 */
package net.jalvovia.client2;

public interface UploadProgressListener {
    void notifyUploadProgress(int connectionId, long completeSize, long length);
}
