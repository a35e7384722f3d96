package analytics.dispatch;

/**
 * Settings of the analytics dispatch. The collection host is read from the system property
 * "analytics.host" where it is made, so a run can point it at a local server.
 */
public final class AnalyticsConstants {
    public static final class Setting<T> {
        public final T value;

        public Setting(T value) {
            this.value = value;
        }
    }

    public static final Setting<String> logTag = new Setting<>("GAv4");
    public static final Setting<String> hostName =
            new Setting<>(System.getProperty("analytics.host", "https://analytics.example"));
    public static final Setting<String> collectPath = new Setting<>("/collect");
    public static final Setting<String> batchPath = new Setting<>("/batch");
    /** Comma-separated ids of the events allowed through. */
    public static final Setting<String> eventIds = new Setting<>("");
    public static final Setting<Integer> maxHits = new Setting<>(20);
    public static final Setting<Long> dispatchPeriod = new Setting<>(1800000L);
    public static final Setting<Long> inactivityDelay = new Setting<>(300000L);
}
