/*
 * Empty marker interface; PairHolder implements it so it can be handled as a Marker.
 */
package app.velvanex;

public interface Marker {
}
