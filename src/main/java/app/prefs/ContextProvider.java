/*
 * Marker interface with no members, implemented by AppContextHolder.
 */
package app.prefs;

public interface ContextProvider {
}
