/*
 * Plain mutable holder for shared text. Every field starts null.
 */
package app.menu;

public class ShareTextInfo {
    public String title;
    public String body;
    public String link;
}
