package app.cache.config.model;

import java.util.List;

public class CloudConfig {
    public Size2 json;
    public ChannelGroupSet primaryGroups;
    public ChannelGroupList secondaryGroups;
    public ChannelGroupBundle tertiaryGroups;

    /**
     * The argument is ignored. All fields start null, which is why the applier checks each one
     * before use.
     */
    public CloudConfig(int i) {}

    public static class Size2 {
        public int width;
        public int height;

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class ChannelGroupSet {
        public List<ChannelEntry> groups;

        public ChannelGroupSet(List<ChannelEntry> groups) {
            this.groups = groups;
        }
    }

    public static class ChannelGroupList {
        public List<ChannelEntry> groups;

        public ChannelGroupList(List<ChannelEntry> groups) {
            this.groups = groups;
        }
    }

    /**
     * Same shape as the other two group wrappers, but this list reference cannot be reassigned.
     */
    public static class ChannelGroupBundle {
        public final List<ChannelEntry> groups;

        public ChannelGroupBundle(List<ChannelEntry> groups) {
            this.groups = groups;
        }
    }
}
