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
        TOKEN_URL = "https://push.example/api/1.0/token";
        DMCAPP_URL = "https://push.example/api/1.0/dmcapp/";
    }
}
