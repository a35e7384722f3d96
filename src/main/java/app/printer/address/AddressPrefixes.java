/*
 * Shares two IPv4 address prefixes, each ending with a dot.
 */
package app.printer.address;

public class AddressPrefixes {

    public static final String ipPrefixes[] = {
            "192.168.114.",
            "192.168.115."
    };
}
