package app.prefixmap;

import analytics.hit.MapFormatter;

import java.util.HashMap;
import java.util.Map;

public class PromotionMap {
  public Map<String, String> entries = new HashMap<>();

  /**
   * Returns a copy of the entries with every key prefixed by the given string.
   */
  public final Map<String, String> withPrefix(final String prefix) {
    final Map<String, String> prefixed = new HashMap<>();
    for (final Map.Entry<String, String> entry : entries.entrySet()) {
      prefixed.put(prefix + entry.getKey(), entry.getValue());
    }
    return prefixed;
  }

  @Override
  public String toString() {
    return MapFormatter.format(entries, 1);
  }
}
