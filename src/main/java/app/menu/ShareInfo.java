/*
 * Plain mutable holder describing one shared item. Fields start at Java defaults, null or false,
 * until set.
 */
package app.menu;

import android.net.Uri;

public class ShareInfo {
    public String fileName;
    public String subject;
    public String filePath;
    public String mimeType;
    public String title;
    public Uri uri;
    public boolean hasThumbnail;
}
