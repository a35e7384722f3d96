package analytics.hit;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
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
            for (Iterator<String> it = this.prefixes.iterator(); it.hasNext(); ) {
                String str1 = it.next();
                if (str.startsWith(str1)) {
                    flag = false;
                    break;
                }
                if (str1.startsWith(str)) {
                    // Removal goes through the iterator, so iteration can continue after
                    // the set changes.
                    it.remove();
                }
            }
            if (flag) {
                this.prefixes.add(str);
            }
        }
    }
}
