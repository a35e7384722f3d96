package app.scan.job;

import android.net.Uri;

/**
 * Receives the pages and status changes of a ScanJob, on the scan thread.
 */
public interface JobCallback {

    void onPageScanned(Uri uri, int numScannedPages, boolean isLastPage);

    void onStatusChanged(int status);
}
