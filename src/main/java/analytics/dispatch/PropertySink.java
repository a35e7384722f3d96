/*
 * Receives named boolean, int and string properties, and exposes a store whose type implements
 * LoggerMarker.
 */
package analytics.dispatch;

public interface PropertySink<U extends LoggerMarker> {
    void setBooleanProperty(String name, boolean value);

    void setIntProperty(String name, int value);

    U getStore();

    void setStringDefault(String name, String value);

    void setStringProperty(String name, String value);
}
