package app.device.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character set of the printer commands and replies (XML in UTF-8).
 */
public class Encodings {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
