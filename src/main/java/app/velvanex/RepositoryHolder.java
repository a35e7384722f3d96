/*
 * Holds one PaperSettingManualPreferences in a public, reassignable field and has no behavior of
 * its own.
 */
package app.velvanex;

import preferences.PaperSettingManualPreferences;

public final class RepositoryHolder {
    public PaperSettingManualPreferences repository;

    public RepositoryHolder(PaperSettingManualPreferences repository) {
        this.repository = repository;
    }
}
