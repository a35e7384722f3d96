/*
 * Static holder of the current DrawableLoader and an index that starts at -1.
 */
package app.state;

import drawable.loader.DrawableLoader;

public class CaptureState {
    public static DrawableLoader current;
    public static int index = -1;
}
