/*
 * Queues labeled edits in memory and applies them to an encoded file, serializing file access on
 * one static lock shared by every instance and by readValue. addString and addInt wrap values in
 * DomainName and merge them into the pending list under a placeholder key; applyEdits decodes the
 * file, runs each queued entry over its text, and writes it back.
 */
package app.text.edit;

import app.support.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * A thread safe utility class to collect pending edits and apply them to a file.
 *
 */
public class PendingEdits
{
    // --------------------------------------------------------------------------------------------

    public static final Object				lock = new Object();
    /**
     * Guarded by the static lock in the add and apply methods; it holds groups until applyEdits
     * empties it.
     */
    public final 		 List<EditGroup> 	pending;

    // --------------------------------------------------------------------------------------------

    public PendingEdits()
    {
        pending = new ArrayList<EditGroup>();
    } // PendingEdits()

    // --------------------------------------------------------------------------------------------

    public PendingEdits addString(String label, String value)
    {
        synchronized(PendingEdits.lock)
        {
            AppHelper.addOrMergeEntry(pending, label, "key_nothing", new DomainName(value), true);
        }
        // Returning this lets calls chain, as in addString(...).addInt(...).
        return this;
    } // PendingEdits addString()

    // --------------------------------------------------------------------------------------------

    public PendingEdits addInt(String label, int value)
    {
        synchronized(PendingEdits.lock)
        {
            AppHelper.addOrMergeEntry(pending, label, "key_nothing", new DomainName(value, true), true);
        }
        return this;
    } // PendingEdits addInt()

    // --------------------------------------------------------------------------------------------

    public void applyEdits(String fileName)
    {
        synchronized(PendingEdits.lock)
        {
            String content = AppHelper.readDecodedFile(fileName);
            // A null read is treated as empty content, so the edits are still applied and written.
            if (content == null) content = "";

            StringBuilder tree = new StringBuilder(content);

            String passedLabel;
            String passedKey;

            for (EditGroup group : pending)
            {
                for (Map.Entry<String, DomainName> pair : group.entries.entrySet())
                {
                    // The placeholder key used by addString and addInt is turned back into null
                    // before the update call.
                    if ("key_nothing".equals(pair.getKey()))	passedKey = null;
                    else										passedKey = pair.getKey();

                    passedLabel = group.label;

                    AppHelper.updateAttributeEntry(tree,
                            passedLabel,
                            passedKey,
                            pair.getValue(),
                            group.enabled);
                }
            }

            AppHelper.writeXorEncodedFile(fileName, tree.toString());
            // Cleared only after the write call returns, so if it throws the edits stay queued for
            // another attempt.
            pending.clear();
        } // synchronized(PendingEdits.lock)
    } // void applyEdits(String fileName)

    // --------------------------------------------------------------------------------------------

    public static String readValue(String fileName, String key)
    {
        // A null key throws IllegalArgumentException without touching the file.
        if (key != null)
        {
            String result;

            // Takes the same static lock so it never reads the file halfway through applyEdits.
            synchronized(PendingEdits.lock)
            {
                result = AppHelper.getQueryParam(AppHelper.readDecodedFile(fileName), key);
                result = AppHelper.getAfterComma(result);
            }

            return result;
        }

        throw new IllegalArgumentException();

    } // readValue()

    // --------------------------------------------------------------------------------------------
} // class PendingEdits
