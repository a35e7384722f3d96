/*
 * Marker interface with no members, implemented by LocaleProvider.
 */
package app.prefs;

public interface PreferenceProvider {
}
