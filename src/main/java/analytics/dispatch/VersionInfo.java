/*
 * Derives a dotted version string and an "ma"-prefixed tag from the app's version code once, at
 * class load.
 */
package analytics.dispatch;

import app.feature.VersionConstants;

public final class VersionInfo {
    public static final String version;
    public static final String versionTag;

    static {
        // Drops the last three digits and then inserts dots: code 1023456 gives 1023, then
        // "1.0.23".
        version = String.valueOf(VersionConstants.versionCode / 1000).replaceAll("(\\d+)(\\d)(\\d\\d)", "$1.$2.$3");
        versionTag = version.length() != 0 ? "ma".concat(version) : new String("ma");
    }
}
