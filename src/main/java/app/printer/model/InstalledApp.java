/*
 * Pairs an app name with an enabled flag; UserProfile.toMap turns recognised names into installed
 * entries.
 */
package app.printer.model;

import androidx.annotation.NonNull;

public class InstalledApp {
    public String name;
    public boolean enabled;

    public InstalledApp(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
