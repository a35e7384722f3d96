package jp.co.fenrovex.oip.android.cnps.dc.data;

/**
 * This class holds the file download information.
 *
 */
public class DownloadData {

    /**
     * The downloaded file path.
     */
    public String mFilePath;

    /**
     * The downloaded HTTP access URL.
     */
    public String mUrl;

    /**
     * The downloaded file result.
     */
    public int mDownloadStatus;

    /**
     * The notify status.
     */
    public boolean mIsNotified = false;

    /**
     * This method initialize the members.
     */
    public void Initialize() {
        // Resets all four fields. The strings become empty rather than null, so the getters return
        // "" until a setter runs. The fields are public, so code can also change them without
        // going through the setters.
        mFilePath = "";
        mUrl = "";
        mDownloadStatus = 0;
        mIsNotified = false;
    }

    /**
     * Constructor of the DownloadData class.
     *
     * @constructor
     */
    public DownloadData() {
        // Calling Initialize means a new instance starts in the same state as one that is reset
        // later.
        Initialize();
    }

    /**
     * This method get the member field.<br>
     * Download result.<br>
     *
     * @return The value of the mDownloadStatus.
     */
    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * This method get the full path of downloaded file.
     *
     * @return The value of the mFilePath.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * This method get the HTTP access URL of the downloaded file.
     *
     * @return The value of the mUrl.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * This method set an initial value.
     */
    public void setDefaultSetting() {
        // Unlike Initialize, this clears only the status. The path, URL and notification flag keep
        // their current values.
        mDownloadStatus = 0;
    }

    /**
     * This method set the member field.<br>
     * Download result.<br>
     *
     * @param downloadStatus The value of the mDownloadStatus.
     */
    public void setDownloadStatus(final int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    /**
     * This method set the full path of downloaded file.
     *
     * @param filePath The value of the mFilePath.
     */
    public void setFilePath(final String filePath) {
        mFilePath = filePath;
    }

    /**
     * This method set the HTTP access URL of the downloaded file.
     *
     * @param url The value of the mUrl.
     */
    public void setUrl(final String url) {
        mUrl = url;
    }
    /**
     * This method get the member field.<br>
     * Notify status.[false:not notified ,true:notified]<br>
     *
     * @return The value of the mIsNotified.
     */
    public boolean getNotificationStatus() {
        return mIsNotified;
    }

    /**
     * This method set the member field.<br>
     * Notify status.<br>
     * true: Notified.<br>
     * false: Not notified.<br>
     *
     * @param notificationStatus The value of the mIsNotified.
     */
    public void setNotificationStatus(final boolean notificationStatus) {
        mIsNotified = notificationStatus;
    }
}
