/*
 * Marker interface with no methods, implemented by ContentResolverSource.
 */
package provider;

public interface ContentSource {
}
