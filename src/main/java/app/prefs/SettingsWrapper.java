/*
 * Holds a SettingsStore reference, passed in at construction, in a public field.
 */
package app.prefs;

import app.notice.SettingsStore;

public class SettingsWrapper {
    public SettingsStore settings;

    public SettingsWrapper(final SettingsStore settings) {
        this.settings = settings;
    }
}
