/*
 * Declares an empty marker interface, implemented here by NupLayouter.
 */
package app.print.layout.transform;

public interface LayoutMarker {
}
