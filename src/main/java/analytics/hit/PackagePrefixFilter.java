package analytics.hit;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

public class PackagePrefixFilter {
    public final TreeSet<String> prefixes;

    public PackagePrefixFilter(Context context, Collection<String> set) {
        this.prefixes = new TreeSet();
        this.prefixes.clear();
        HashSet<String> set1 = new HashSet<>();
        set1.addAll(set);
        // The app's own package name is always added, and the HashSet drops duplicate inputs.
        set1.add(context.getApplicationContext().getPackageName());

        // Collects the given prefixes plus the app's own package name.
        for (String str : set1) {
            boolean flag = true;
            for (String str1 : this.prefixes) {
                if (str.startsWith(str1)) {
                    flag = false;
                    continue;
                }
                if (str1.startsWith(str)) {
                    this.prefixes.remove(str1);
                }
                // Reached right after a removal, so the TreeSet iterator is never advanced after
                // the set changes.
                break;
            }
            if (flag) {
                this.prefixes.add(str);
            }
        }
    }
}
