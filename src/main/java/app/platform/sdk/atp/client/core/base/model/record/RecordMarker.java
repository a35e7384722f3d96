/*
 * Empty marker interface that the record classes in this package implement.
 */
package app.platform.sdk.atp.client.core.base.model.record;

public interface RecordMarker {
}
