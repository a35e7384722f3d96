/*
 * Marker interface with no members, implemented by ContentsLoader.
 */
package app.contents;

public interface ContentsSource {
}
