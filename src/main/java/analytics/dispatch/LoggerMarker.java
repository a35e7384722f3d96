/*
 * Empty marker type that bounds the store type PropertySink hands back.
 */
package analytics.dispatch;

public interface LoggerMarker {
}
