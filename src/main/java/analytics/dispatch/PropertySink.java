package analytics.dispatch;

/**
 * Typed setters for named properties. getStore returns the LoggerMarker-bounded store type U.
 */
public interface PropertySink<U extends LoggerMarker> {
    void setBooleanProperty(String str, boolean z);

    void setIntProperty(String str, int i);

    U getStore();

    void setStringDefault(String str, String str2);

    void setStringProperty(String str, String str2);
}
