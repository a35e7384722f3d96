package analytics.dispatch;

/**
 * Screen size and language sent with hits.
 */
public final class DeviceInfo {
    public String language;
    public int width;
    public int height;
}
