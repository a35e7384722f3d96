package jp.co.fenrovex.oip.android.opal.mobileatp.util;

import android.util.Log;

import app.platform.sdk.atp.client.core.base.logging.AtpLogger;

/**
 * A string operation utility.
 */
public class StringUtils {
    /* Data Fields */
    /** an empty string */
    public static final String EMPTY = "";

    /* Helpers */

    /**
     * Counts characters in a string.
     * @param string
     *          a text to search
     * @param c
     *          a character to count
     * @return the number of matching characters
     */
    public static int countChar(String string, char c) {
        if (isNullOrEmpty(string)) {
            return 0;
        }
        int count = 0;
        for (int i = 0, length = string.length(); i < length; i++) {
            if (string.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Determines a string does not have anything.
     * @param s
     *          a text to search
     * @return whether a string is <code>null</code> or empty
     */
    public static boolean hasNoText(String s) {
        return isNullOrEmpty(s);
    }

    /**
     * Converts a character array to a byte array.
     * @param chars
     *          an original
     * @return the corresponding byte array, or <code>null</code> if a memory error occurs
     */
    public static byte[] charsToBytes(char[] chars) {
        byte[] b = null;
        try {
            b = new byte[chars.length];
            for (int i = 0, l = chars.length; i < l; i++) {
                b[i] = (byte) chars[i];
            }
        } catch (OutOfMemoryError e) {
            // Do nothing.
        }
        return b;
    }

    /**
     * Converts a byte array to a character array.
     * @param bytes
     *          an original
     * @return the corresponding character array, or <code>null</code> if a memory error occurs
     */
    public static char[] bytesToChars(byte[] bytes) {
        char[] c = null;
        try {
            c = new char[bytes.length];
            for (int i = 0, l = bytes.length; i < l; i++) {
                c[i] = (char) bytes[i];
            }
        } catch (OutOfMemoryError e) {
            // Do nothing.
        }
        return c;
    }

    /**
     * Dumps a byte array to the system logger.
     * @param buff
     *          a byte array to dump
     */
    public static void dumpBytes(byte[] buff) {
        StringBuilder b = new StringBuilder();
        for (int i = 0, l = buff.length; i < l; i++) {
            if (i != 0 && i % 0x10 == 0) {
                b.append('\n');
                AtpLogger.log(Log.DEBUG, b.toString());
                b = new StringBuilder();
            }
            b.append("0x");
            b.append(String.format("%02x", buff[i]));
            b.append(',');
        }
        if (b.length() > 0) {
            AtpLogger.log(Log.DEBUG, b.toString());
        }
    }

    /**
     * Dumps a character array to the system logger.
     * @param c
     *          a character array to dump
     */
    public static void dumpChars(char[] c) {
        StringBuilder b = new StringBuilder();
        for (char c1 : c) {
            b.append(Integer.toHexString(c1));
        }
        AtpLogger.log(Log.DEBUG, b.toString());
    }

    /**
     * Determines a string is <code>null</code> or <code>""</code>.
     * @param s
     *          a text to search
     * @return whether a string is <code>null</code> or empty
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null ? true : s.length() < 1;
    }

    /**
     * Splits a string.
     * @param s
     *          a text to split
     * @param c
     *          a character to search
     * @return an array of split strings, or <code>null</code> if a string to split is too huge
     */
    public static String[] split(String s, char c) {
        String[] p = null;
        try {
            p = new String[countChar(s, c) + 1];
            int l = s.length();
            StringBuilder b = new StringBuilder();
            for (int i = 0, count = 0; i < l; i++) {
                if (s.charAt(i) != c) {
                    b.append(s.charAt(i));
                    continue;
                }
                p[count] = b.toString();
                b = new StringBuilder();
                count++;
            }
            p[p.length - 1] = b.toString();
        } catch (OutOfMemoryError e) {
            // Do nothing.
        }
        return p;
    }

    /**
     * Escapes every character except <code>'_'</code>, ASCII digits and ASCII letters as <code>\\uXXXX</code>.
     * @param s
     *          a string to escape
     * @return an escaped string
     */
    public static String escapeUnicode(String s) {
        if (hasNoText(s)) {
            return EMPTY;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0, l = s.length(); i < l; i++) {
            char c = s.charAt(i);
            if (c == '_'
                    || '0' <= c && c <= '9'
                    || 'a' <= c && c <= 'z'
                    || 'A' <= c && c <= 'Z') {
                b.append(c);
                continue;
            }
            String tail = Integer.toHexString(c);
            int len = tail.length();
            b.append("\\u");
            for (int j = 0, zerofill = 4 - len; j < zerofill; j++) {
                b.append('0');
            }
            b.append(tail);
        }
        return b.toString();
    }
}
