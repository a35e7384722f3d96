/*
 * Static helpers for date strings, UUIDs, hex text and printer model names, sharing four
 * English-locale SimpleDateFormat instances. daysBetween chains toSlashDate and slashDateFormat
 * and reads its reference date through PendingEdits.readValue, while nowIsoTimestamp and
 * parseIsoDate work with date-time strings.
 */
package app.text.edit;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DateUtils
{
  public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

  public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

  public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

  public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

  public static String randomUuid()
  {
    // Upper-cases the random UUID's hex digits; the dashes stay.
    return UUID.randomUUID().toString().toUpperCase();
  }

  public static String nowIsoTimestamp()
  {
    Calendar calendar = Calendar.getInstance();
    Date date = calendar.getTime();

    // %1Tz - タイムゾーンのオフセット(例: +0900)を取得し、時と分の間に":"を挿入する
    String timezoneDiffString = String.format(Locale.ENGLISH, "%1Tz", calendar);

    // With offset text +0900 the tail becomes +09:00: the sign and hours, then a colon, then the
    // minutes.
    return dateFormat.format(date) + "T"
        + timeFormat.format(date)
        + timezoneDiffString.substring(0, 3)
        + ":"
        + timezoneDiffString.substring(3);
  }

  /**
   * 日付文字列と"SendedTime"の値との差分 [day]を取得する
   * "SendedTime"の値が無い場合は日付のミリ秒値を返す
   */
  public static long daysBetween(String mailId, String dateText)
  {
    if (dateText == null)
    {
      // -1 marks null input, text under ten characters, or a date or sent time that
      // slashDateFormat cannot parse.
      return -1;
    }

    try
    {
      String slashDate = toSlashDate(dateText);
      if (slashDate == null)
      {
        return -1;
      }
      Date date = slashDateFormat.parse(slashDate);
      long diff = date.getTime();
      String sentTime = PendingEdits.readValue(mailId, "SendedTime");
      if (sentTime == null)
      {
        return diff;
      }
      else
      {
        diff = date.getTime() - slashDateFormat.parse(sentTime).getTime();
        int millisPerDay = 24 * 60 * 60 * 1000;

        // Integer division truncates toward zero, so 36 hours gives 1, and a date before the sent
        // time gives a negative count.
        return diff / millisPerDay;
      }
    }
    catch (ParseException e)
    {
      return -1;
    }
  }

  public static String normalizeModelName(String model_name)
  {
    if (model_name == null)
    {
      return null;
    }

    String normalized_model_name = model_name;

    normalized_model_name = normalized_model_name.trim();

    // Matching ignores case: " Maker AB 12 Series " is trimmed, loses its five-character prefix
    // and six-character suffix, and is trimmed again to "AB 12".
    if (normalized_model_name.toLowerCase(Locale.ENGLISH).startsWith("maker"))
    {
      normalized_model_name = normalized_model_name.substring(5);
    }

    if ((normalized_model_name.toLowerCase(Locale.ENGLISH).endsWith("series")))
    {
      normalized_model_name = normalized_model_name.substring(0, normalized_model_name.length() - 6);
    }

    normalized_model_name = normalized_model_name.trim();

    return normalized_model_name;
  }

  @Nullable
  public static Date parseIsoDate(String dateValue)
  {
    try
    {
      return dateTimeFormat.parse(dateValue);
    }
    catch (ParseException e)
    {
      return null;
    }
  }

  public static String toHex(byte[] data)
  {
    StringBuilder sb = new StringBuilder();
    for (byte datum : data)
    {
      // Masking with 0xFF turns negative bytes into 0 to 255, so -1 becomes FF and 10 becomes 0A
      // after padding and upper-casing.
      String hex = Integer.toHexString(datum & 0xFF);
      if (hex.length() == 1)
      {
        sb.append('0').append(hex);
      }
      else
      {
        sb.append(hex);
      }
    }
    return sb.toString().toUpperCase();
  }

  public static String toSlashDate(String dateValue)
  {
    if (dateValue == null)
    {
      return null;
    }
    try
    {
      // Takes characters 0-3, 5-6 and 8-9, ignoring the separators and anything past position 10,
      // so any text shorter than ten characters gives null.
      return dateValue.substring(0, 4) + "/" + dateValue.substring(5, 7) + "/" + dateValue.substring(8, 10);
    }
    catch (IndexOutOfBoundsException e)
    {
      return null;
    }
  }
}
