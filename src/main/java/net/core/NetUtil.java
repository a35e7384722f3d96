package net.core;

import java.util.regex.Pattern;

/**
 * Network helpers shared by the TLS classes.
 */
public final class NetUtil {
    /**
     * Matches a host that is an IP address literal rather than a name: IPv6 (hex digits with at
     * least one colon) or IPv4 (digits and dots).
     */
    public static final Pattern IP_ADDRESS_PATTERN =
            Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private NetUtil() {
    }
}
