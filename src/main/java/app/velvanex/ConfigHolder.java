/*
 * Holds one SettingsWrapper in a public, reassignable field and has no behavior.
 */
package app.velvanex;

import app.prefs.SettingsWrapper;

public final class ConfigHolder {
    public SettingsWrapper config;

    public ConfigHolder(SettingsWrapper config) {
        this.config = config;
    }
}
