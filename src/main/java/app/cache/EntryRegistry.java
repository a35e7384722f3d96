/*
 * Process-wide static map from string keys to UsageStatistics, starting empty.
 */
package app.cache;

import app.printer.model.UsageStatistics;

import java.util.HashMap;
import java.util.Map;

public class EntryRegistry {
    public static Map<String, UsageStatistics> entries = new HashMap<>();
}
