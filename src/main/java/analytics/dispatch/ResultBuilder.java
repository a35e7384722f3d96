/*
 * Maps the named values of a configuration resource onto the fields of its one TrackerConfig and
 * warns about unknown names. getStore returns that same object every time, so values set by one
 * load remain for the next.
 */
package analytics.dispatch;

/**
 * Collects the named values of a tracker configuration resource into a TrackerConfig.
 */
public final class ResultBuilder extends BaseLogger implements PropertySink<TrackerConfig> {
    public final TrackerConfig config = new TrackerConfig();

    public ResultBuilder(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    @Override
    public void setBooleanProperty(String name, boolean value) {
        // Booleans are stored as 1 or 0, leaving -1 in TrackerConfig to mean "not given".
        int flag = value ? 1 : 0;
        if ("ga_autoActivityTracking".equals(name)) {
            config.autoActivityTracking = flag;
        } else if ("ga_anonymizeIp".equals(name)) {
            config.anonymizeIp = flag;
        } else if ("ga_reportUncaughtExceptions".equals(name)) {
            config.reportUncaught = flag;
        } else {
            logWarn("Bool xml configuration name not recognized", name);
        }
    }

    @Override
    public void setIntProperty(String name, int value) {
        if ("ga_sessionTimeout".equals(name)) {
            config.sessionTimeout = value;
        } else {
            logWarn("Int xml configuration name not recognized", name);
        }
    }

    @Override
    public TrackerConfig getStore() {
        return config;
    }

    /** A screen name entry: the activity named by the attribute gets the text as its name. */
    @Override
    public void setStringDefault(String name, String value) {
        // Unlike the other setters, any name is accepted here, and a repeated name replaces the
        // earlier screen name.
        config.screenNames.put(name, value);
    }

    @Override
    public void setStringProperty(String name, String value) {
        if ("ga_trackingId".equals(name)) {
            config.trackingId = value;
        } else if ("ga_sampleFrequency".equals(name)) {
            try {
                // A malformed number is logged and sampleRate keeps its earlier value, which is -1
                // if it was never set.
                config.sampleRate = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                logError("Error parsing ga_sampleFrequency value", value);
            }
        } else {
            logWarn("String xml configuration name not recognized", name);
        }
    }
}
