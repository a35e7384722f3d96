/*
 * Holds a download activity and a file name as a CloudServiceClient.ContentCallback; the class
 * declares no methods of its own and only carries these two values.
 */
package app.ui.listener;

import cloud.valvolia.ccs.CloudServiceClient;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;

public class CloudDownloadItemHolder implements CloudServiceClient.ContentCallback {
    public final CloudContentDownloadActivity activity;
    public final String fileName;

    public CloudDownloadItemHolder(CloudContentDownloadActivity cloudContentDownloadActivity,
        String fileName) {
        this.activity = cloudContentDownloadActivity;
        this.fileName = fileName;
    }
}
