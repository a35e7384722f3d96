/*
 * Builds a minimal set of package prefixes from the given names plus the app's own package. A
 * candidate that already starts with a kept prefix is skipped. Any kept prefix that starts with
 * the candidate is removed. For example, "com.a.b" and "com.a" leave only "com.a", whichever comes
 * first.
 */
package analytics.hit;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class PackagePrefixFilter {
    public final TreeSet<String> prefixes;

    public PackagePrefixFilter(Context context, Collection<String> packages) {
        this.prefixes = new TreeSet();
        this.prefixes.clear();
        // The HashSet drops duplicates, including the app package if the caller already listed it.
        HashSet<String> candidates = new HashSet<>();
        candidates.addAll(packages);
        candidates.add(context.getApplicationContext().getPackageName());

        // Collects the given prefixes plus the app's own package name.
        for (String candidate : candidates) {
            boolean notCovered = true;
            for (Iterator<String> it = this.prefixes.iterator(); it.hasNext(); ) {
                String prefix = it.next();
                if (candidate.startsWith(prefix)) {
                    notCovered = false;
                    // Stopping here is sound because the kept set never holds one prefix that
                    // covers another.
                    break;
                }
                if (prefix.startsWith(candidate)) {
                    // Removal goes through the iterator, so iteration can continue after
                    // the set changes.
                    it.remove();
                }
            }
            if (notCovered) {
                this.prefixes.add(candidate);
            }
        }
    }
}
