/*
 * Lazily created singleton holding string settings. getInstance builds it under the class lock and
 * resets it once, and reset clears the map and sets revision to 0.
 */
package app.settings;

import java.util.HashMap;

import app.model.base.BaseRecord;

public class SettingsCache extends BaseRecord {
    public static final String[] VERSIONS = {"1.0"};

    public static SettingsCache instance;

    public HashMap<String, String> values = new HashMap<>();

    public static SettingsCache getInstance() {
        synchronized (SettingsCache.class) {
            if (instance == null) {
                instance = new SettingsCache();
                instance.reset();
            }
            return instance;
        }
    }

    public void reset() {
        revision = 0;
        values.clear();
    }
}
