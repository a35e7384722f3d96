// Stand-in for the maker's device-token client configuration (not available): keeps the last
// configuration applied.
package app.config.manager;

import app.net.client.ClientConfig;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    public ClientConfig config = new ClientConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void apply(ClientConfig clientConfig) {
        this.config = clientConfig;
    }
}
