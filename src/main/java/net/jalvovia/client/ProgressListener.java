/*
 * Receives progress as bytes so far against an expected total, tagged by id.
 */
package net.jalvovia.client;

public interface ProgressListener {
    void onProgress(int id, long bytesRead, long totalBytes);
}
