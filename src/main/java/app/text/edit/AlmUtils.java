package app.text.edit;

import java.util.UUID;

/**
 * Helpers for the values written to alm.xml.
 */
public class AlmUtils
{
  /** A new random GUID, e.g. "3f2b8c1e-...". */
  public static String randomUuid()
  {
    return UUID.randomUUID().toString();
  }

  /**
   * The model name as recorded: surrounding spaces dropped and the separators of
   * DomainName.stripPunctuation removed. A name with nothing left gives null.
   */
  public static String normalizeModelName(String modelName)
  {
    String name = DomainName.stripPunctuation(modelName.trim());
    return name.isEmpty() ? null : name;
  }
}
