/*
 * Collects key=value pairs from chained add calls into one builder; toString closes the brace
 * without altering it, so later add calls still extend the text.
 */
package app.feature.common;

/**
 * Builds "Name{key=value, key=value}" for toString.
 */
public class DescriptionHelper {

  private final StringBuilder text;

  private boolean first = true;

  public DescriptionHelper(Object owner) {
    text = new StringBuilder(owner.getClass().getSimpleName()).append('{');
  }

  public DescriptionHelper add(String key, Object value) {
    if (!first) {
      text.append(", ");
    }
    first = false;
    // A null value prints as the text null.
    text.append(key).append('=').append(value);
    return this;
  }

  @Override
  public String toString() {
    return text.toString() + '}';
  }
}
