package app.notice;

/**
 * Push service endpoints for token requests and app requests.
 */
public class PsnsUrls
{
    public static final String TOKEN_URL;
    public static final String DMCAPP_URL;

    static {
        String publishingStatus = AppConfig.publishingStatus;
        // The system property push.api.url replaces the base address (e.g. with a local test server).
        String base = System.getProperty("push.api.url", "https://push.example/api/1.0");
        TOKEN_URL = base + "/token";
        DMCAPP_URL = base + "/dmcapp/";
    }
}
