/*
 * Holds a mutable name, integer type and extra string, all set by the constructor; no field is
 * checked or defaulted.
 */
package app.text.model;

public class NamedEntry
{
    public String	name;
    public int		type;
    public String	extra;

    // --------------------------------------------------------------------------------------------

    public NamedEntry(String name, int type, String extra)
    {
        this.name = name;
        this.type = type;
        this.extra = extra;
    }

    // --------------------------------------------------------------------------------------------

}
