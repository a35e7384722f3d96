package cloud.valvolia.ccs;

import app.notice.AppConfig;

public class ServiceConfig {

    /**
     * Assigned once at class initialisation; every caller reads the same base URL. The system
     * property cloud.api.url replaces it (e.g. with a local test server).
     */
    public static final String apiUrl;

    static {
        String status = AppConfig.publishingStatus;
        apiUrl = System.getProperty("cloud.api.url", "https://cloud-api.example/api");
    }
}
