/*
 * Holds one image entry: its URI, added date, thumbnail URI once known, and whether it needs
 * turning 180 degrees.
 */
package app.gallery.bitmap;

import android.net.Uri;

public class GalleryItem {
    public long dateAdded;
    public Uri thumbnailUri;
    public Uri uri;
    public boolean upsideDown;

    public GalleryItem(Uri uri, long dateAdded, boolean upsideDown) {
        this.uri = uri;
        this.dateAdded = dateAdded;
        this.upsideDown = upsideDown;
    }
}
