/*
 * Holds a name as either text or a number, printed in hex or decimal, and merges another instance
 * into it with append. In asString the text takes priority over the number, and setting text
 * resets number to -1.
 */
package app.text.edit;

public class DomainName
{
  public String value = null;

  public boolean hex = false;

  public int number;

  public DomainName(int num, boolean isHex)
  {
    number = num;
    hex = isHex;
  }

  public DomainName(String val)
  {
    value = val;
    number = -1;
  }

  public static String stripPunctuation(String str)
  {
    return str
        .replace(",", "")
        .replace("&", "")
        .replace(".", "")
        .replace(":", "");
  }

  public String asString()
  {
    if (value != null)
    {
      return value;
    }
    else if (hex)
    {
      return Integer.toHexString(number);
    }

    return Integer.toString(number);
  }

  public boolean hasValue()
  {
    return isValidText(value);
  }

  public final boolean isValidText(String val)
  {
    // Valid text is non-null, non-empty and at most 255 characters long.
    return !(val == null || val.equals("") || val.length() >= 256);
  }

  public DomainName append(DomainName domainName, boolean append)
  {
    if (domainName.hasValue())
    {
      String passed = domainName.asString();
      if (!isValidText(passed))
      {
        return this;
      }

      // With the flag true, the passed text replaces value; otherwise it is joined after a dot to
      // the existing value, if that value is valid.
      value = append ? passed : (isValidText(value) ? value + "." : "") + passed;
      if (value.length() > 255)
      {
        // Leading dot-separated labels are dropped until 255 or fewer characters remain: 260
        // characters with a 10-character first label keep the last 249. If no dot is left, this
        // throws.
        int pos = 0;
        while (value.length() - pos > 255)
        {
          pos = value.indexOf(".", pos);
          if (pos == -1)
          {
            throw new IllegalStateException();
          }
          pos++;
        }
        value = value.substring(pos, value.length());
      }
      number = -1;

      return this;
    }

    if (domainName.number > -1)
    {
      if (append)
      {
        number = domainName.number;
        return this;
      }

      if (domainName.number >= 0)
      {
        value = null;
        number += domainName.number;
        return this;
      }

      throw new IllegalArgumentException();
    }

    return this;
  }
}
