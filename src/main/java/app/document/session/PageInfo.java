/*
 * Holds one page's attributes by key, such as the "PageId" set by DocumentBase.
 */
package app.document.session;

import java.util.HashMap;

public class PageInfo {
    public final HashMap<String, Object> attributes;

    public PageInfo() {
        super();
        attributes = new HashMap<>();
    }
}
