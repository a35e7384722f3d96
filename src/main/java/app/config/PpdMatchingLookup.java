/*
 * Loads a PPD matching plist asset on first call and maps a key to its string value. It returns
 * null for a null key, a missing entry, a non-string value or a failed load, and a failed load is
 * retried on the next call.
 */
package app.config;

import androidx.annotation.Nullable;

public final class PpdMatchingLookup
{
    @Nullable
    public static PlistParser.PlistDictNode ppdTable = null;

    @Nullable
    public static String matchPpd(@Nullable String key)
    {
        if (ppdTable == null)
        {
            PlistParser.PlistNode node = PlistParser.loadAsset("driver/plist/PPDMatchingList.plist");
            if (node instanceof PlistParser.PlistDictNode)
            {
                ppdTable = (PlistParser.PlistDictNode)node;
            }
        }
        if (ppdTable != null && key != null)
        {
            Object entry = ppdTable.getValue(key);
            if (entry instanceof String)
            {
                return (String) entry;
            }
        }
        return null;
    }

}
