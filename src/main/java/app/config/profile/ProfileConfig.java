/*
 * Holds a mutable profile whose string fields start empty and whose endpoint starts as
 * ConfigKeys.DEFAULT_KEY.
 */
package app.config.profile;

import app.config.keys.ConfigKeys;

public class ProfileConfig {
    public String deviceId = "";
    public String accountId = "";
    public String region = "";
    /**
     * Both host lists start as empty arrays, not null.
     */
    public String[] allowedHosts = new String[0];
    public String[] blockedHosts = new String[0];
    public String defaultEndpoint = ConfigKeys.DEFAULT_KEY;
    public String sessionToken = "";
}
