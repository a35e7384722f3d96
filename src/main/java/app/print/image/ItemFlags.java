/*
 * Holds four independent per-item boolean flags, all false until set.
 */
package app.print.image;

public class ItemFlags {
    public boolean checked;
    public boolean enabled;
    public boolean visible;
    public boolean expanded;
}
