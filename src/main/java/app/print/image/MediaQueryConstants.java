/*
 * Holds a column projection of _data and mime_type and one shared empty listener instance.
 */
package app.print.image;

public class MediaQueryConstants
{
    public static interface MediaQueryListener {
    }

    public static MediaQueryListener listener = new MediaQueryListener() {
    };

    public static final String[] PROJECTION = new String[]{"_data", "mime_type"};
}
