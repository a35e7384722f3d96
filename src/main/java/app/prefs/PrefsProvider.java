/*
 * Marker interface with no members, implemented by AlmPrefs.
 */
package app.prefs;

public interface PrefsProvider {
}
