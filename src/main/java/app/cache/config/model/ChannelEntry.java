package app.cache.config.model;

import java.util.List;

public class ChannelEntry {
    public int channelId;
    /**
     * Must be non-null when applied, because CloudConfigApplier converts it to an array.
     */
    public List<String> channelNames;

    public ChannelEntry(int channelId, List<String> channelNames) {
        this.channelId = channelId;
        this.channelNames = channelNames;
    }
}
