/*
 * Wraps a possibly null config JSON string.
 */
package app.cache.config.model;

import androidx.annotation.Nullable;

public class ConfigJson {
    @Nullable
    public String json;

    public ConfigJson(String json) {
        this.json = json;
    }
}
