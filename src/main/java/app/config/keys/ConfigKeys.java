/*
 * Republishes three StringCipher values as constants; ProfileConfig takes DEFAULT_KEY as its
 * initial endpoint.
 */
package app.config.keys;

import app.net.client.StringCipher;

public class ConfigKeys {
    public static final String PRIMARY_KEY = StringCipher.primaryCipherText;
    public static final String SECONDARY_KEY = StringCipher.secondCipherText;
    public static final String DEFAULT_KEY = StringCipher.thirdCipherText;
}
