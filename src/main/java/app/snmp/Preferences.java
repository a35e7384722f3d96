/*
 * Holds one shared SharedPreferences handle and the key strings used to read it; SnmpManager reads
 * the handle and clears it on terminate.
 */
package app.snmp;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 環境設定値を扱うクラス。
 */
public final class Preferences {
    @Nullable
    public static SharedPreferences store;

    /**
     * preference key
     */
    public enum PreferenceKey {
        SNMP_COMMUNITY_NAME("SnmpCommunityName");

        @NonNull
        public final String key;

        PreferenceKey(String key) {
            this.key = key;
        }
    }
}
