/*
 * Pairs a label and enabled flag with a mutable map of string keys to DomainName values, seeded by
 * the constructor with a single entry.
 */
package app.text.edit;

import java.util.HashMap;
import java.util.Map;

public class EditGroup
{
    // --------------------------------------------------------------------------------------------

    public final String label;
    public final boolean enabled;

    public final Map<String,DomainName> entries;

    // --------------------------------------------------------------------------------------------

    public EditGroup (String label, String key, DomainName value, boolean enabled)
    {
        this.label	= label;
        this.enabled	= enabled;
        entries = new HashMap<String, DomainName>();
        // HashMap accepts a null key, so a null key is stored as is.
        entries.put(key, value);
    } // EditGroup()

    // --------------------------------------------------------------------------------------------
} // class EditGroup
