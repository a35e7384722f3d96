package analytics.hit;

import java.util.Map;
import java.util.TreeMap;

/**
 * Text form of a parameter map for logs: "{a=1, b=2}" with the keys sorted. Nested maps are
 * written as well while depth lasts, deeper ones as "{...}".
 */
public final class MapFormatter {
    public static String format(Map<String, ?> map, int depth) {
        if (map == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(map).entrySet()) {
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append('=');
            Object value = entry.getValue();
            if (value instanceof Map) {
                builder.append(depth > 1 ? format((Map<String, ?>) value, depth - 1) : "{...}");
            } else {
                builder.append(value);
            }
        }
        return builder.append('}').toString();
    }
}
