/*
 * Empty marker interface; implementing it only tags a type.
 */
package app.printer.markers;

public interface SecondaryMarker {
}
