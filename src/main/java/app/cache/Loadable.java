/*
 * Marker interface with no members; CacheSettings implements it.
 */
package app.cache;

public interface Loadable {
}
