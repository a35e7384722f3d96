/*
 * Collects hit parameters and commerce data, then flattens them into one map. Plain params go into
 * a map directly, while promotions, products and named impression lists are kept apart. build()
 * copies params first and then adds entries under indexed prefixes. Subclasses fix the hit type in
 * their constructors through set(), and the self-typed parameter lets chained setters return the
 * subclass.
 */
package analytics.hit;

import android.text.TextUtils;

import analytics.dispatch.HitLogger;
import app.prefixmap.PrefixMap;
import app.prefixmap.PromotionMap;
import app.support.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * T is meant to be the concrete subclass, so the (T) casts in the setters hand back the caller's
 * builder type.
 */
public class HitBuilder<T extends HitBuilder> {
    public List<PromotionMap> promotions;
    public List<PrefixMap> products;
    public Map<String, String> params;
    /**
     * Keyed by impression list name; each value holds that list's items.
     */
    public Map<String, List<PrefixMap>> impressions;

    public HitBuilder() {
        this.params = new HashMap();
        this.impressions = new HashMap();
        this.promotions = new ArrayList();
        this.products = new ArrayList();
    }

    /**
     * A null value is dropped and keeps any earlier value for that name; a null name is not
     * checked here.
     */
    public final T setNonNull(String name, String value) {
        if (value != null) {
            this.params.put(name, value);
        }

        return (T)this;
    }

    /**
     * A null name is rejected with a warning, but a null value is stored.
     */
    public final T set(String name, String value) {
        if (name != null) {
            this.params.put(name, value);
        } else {
            HitLogger.warn("HitBuilder.set() called with a null paramName.");
        }

        return (T)this;
    }

    public Map<String, String> build() {
        // Params are copied first, so a generated promotion, product or impression key replaces a
        // param of the same name.
        Map builder = new HashMap(this.params);
        Iterator iterator =  this.promotions.iterator();
        // Numbering starts at 1 and goes up by one per item; the third promotion gets
        // appendIndexSuffix("&promo", 3) as its prefix.
        int count = 1;

        String listPrefix;
        for (; iterator.hasNext(); ++count) {
            builder.putAll(((PromotionMap)iterator.next()).withPrefix(AppHelper.appendIndexSuffix("&promo", count)));
        }

        Iterator iterator2 = this.products.iterator();
        count = 1;

        for (; iterator2.hasNext(); ++count) {
            builder.putAll(((PrefixMap)iterator2.next()).withPrefix(AppHelper.appendIndexSuffix("&pr", count)));
        }

        iterator2 = this.impressions.entrySet().iterator();
        count = 1;

        // With the HashMap built in the constructor, which impression list gets index 1 follows
        // hash order, not insertion order.
        while (iterator2.hasNext() ) {
            Entry entry = (Entry)iterator2.next();
            List impressionList = (List) entry.getValue();
            // Each list gets its own indexed prefix, and each of its items adds "pi" plus the item
            // index, starting again at 1 for every list.
            listPrefix = AppHelper.appendIndexSuffix("&il", count);
            Iterator itemIterator = impressionList.iterator();
            int itemIndex = 1;

            for (; itemIterator.hasNext(); ++itemIndex) {
                PrefixMap impression = (PrefixMap)itemIterator.next();
                String itemPrefix = listPrefix;
                String itemSuffix = String.valueOf(AppHelper.appendIndexSuffix("pi", itemIndex));
                if (itemSuffix.length() != 0) {
                    itemPrefix = itemPrefix.concat(itemSuffix);
                } else {
                    itemPrefix = new String(itemPrefix);
                }
                builder.putAll(impression.withPrefix(itemPrefix));
            }

            // The list name is written under the list prefix plus "nm" only when it is non-empty.
            if (!TextUtils.isEmpty(((String)entry.getKey()))) {
                builder.put(listPrefix.concat("nm"), (String)entry.getKey());
            }

            ++count;
        }

        return builder;
    }
}
