/*
 * Holds a list of name strings.
 */
package app.cache.config.model;

import java.util.List;

public class NameList {
    public List<String> names;

    public NameList(List<String> names) {
        this.names = names;
    }
}
