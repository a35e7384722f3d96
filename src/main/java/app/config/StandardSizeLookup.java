/*
 * Loads a standard-size XML asset into a shared dictionary on first call, then reads a value two
 * levels down: the outer key picks a section dictionary and the inner key picks an entry within
 * it. Integers, strings and reals come back as text. Anything else, a null outer key or a failed
 * load gives null, and a failed load is retried next time.
 */
package app.config;

import androidx.annotation.Nullable;

public final class StandardSizeLookup
{
    @Nullable
    public static PlistParser.PlistDictNode standardSizeTable = null;

    @Nullable
    public static String lookupStandardSize(@Nullable String index, @Nullable String key)
    {
        PlistParser.PlistNode node;
        if (standardSizeTable == null)
        {
            node = PlistParser.loadAsset("standardsize/StandardSize.xml");
            if (node instanceof PlistParser.PlistDictNode)
            {
                standardSizeTable = (PlistParser.PlistDictNode)node;
            }
        }
        if (standardSizeTable != null && index != null)
        {
            Object section = standardSizeTable.getValue(index);
            Object entry;
            if (section instanceof PlistParser.PlistDictNode)
            {
                entry = ((PlistParser.PlistDictNode)section).getValue(key);
                // For example, an Integer 210 gives "210" and a Double 297.0 gives "297.0"; a
                // Boolean or nested node falls through to null.
                if (entry instanceof Integer)
                {
                    return String.valueOf(entry);
                }
                else if (entry instanceof String)
                {
                    return (String)entry;
                }
                else if (entry instanceof Double)
                {
                    return String.valueOf(entry);
                }
            }
        }
        return null;
    }

}
