package cloud.valvolia.ccs;

import app.notice.AppConfig;

public class ServiceConfig {

    /**
     * Assigned once at class initialisation; every caller reads the same base URL.
     */
    public static final String apiUrl;

    static {
        String status = AppConfig.publishingStatus;
        apiUrl = "https://cloud-api.example/api";
    }
}
