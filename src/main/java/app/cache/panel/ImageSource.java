/*
 * Five image sources, with NONE for no source.
 */
package app.cache.panel;

public enum ImageSource {
    PHOTO,
    DOCUMENT,
    COPY,
    SCAN,
    NONE
}
