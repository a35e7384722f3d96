/*
 * Marker interface with no members, implemented by AppHolder.
 */
package app.di;

public interface AppComponent {

}
