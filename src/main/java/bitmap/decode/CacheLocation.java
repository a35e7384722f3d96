/*
 * Empty interface typing the cache location handed to the URI-based fallback decoders.
 */
package bitmap.decode;

public interface CacheLocation {
}
