/*
 * Maps a Region to a product key and an app key. Each method returns one fixed string for US, JP
 * and EURO, and null for any other region, so callers must handle null for Region.OTHER.
 */
package app.printer.model;

import androidx.annotation.Nullable;

import app.notice.AppConfig;

/**
 * Provides the analytics keys for each region.
 */
public class AnalyticsKeys {

    public @Nullable
    String productKey(Region region) {
        String evaluatingStatus = AppConfig.evaluatingStatus;
        String publishingStatus = AppConfig.publishingStatus;
        // A null region throws NullPointerException here and in appKey, because switching on an
        // enum reads its ordinal.
        switch (region) {
            case US: {
                return "YOUR_LEANPLUM_PRODUCTION_KEY_US";
            }
            case JP: {
                return "YOUR_LEANPLUM_PRODUCTION_KEY_JP";
            }
            case EURO: {
                return "YOUR_LEANPLUM_PRODUCTION_KEY_EURO";
            }
            default: {
                return null;
            }
        }
    }

    public @Nullable
    String appKey(Region region) {
        String evaluatingStatus = AppConfig.evaluatingStatus;
        String publishingStatus = AppConfig.publishingStatus;
        switch (region) {
            case US: {
                return "YOUR_LEANPLUM_APP_ID_US";
            }
            case JP: {
                return "YOUR_LEANPLUM_APP_ID_JP";
            }
            case EURO: {
                return "YOUR_LEANPLUM_APP_ID_EURO";
            }
            default: {
                return null;
            }
        }
    }
}
