/*
 * Implements CallbackSource.Callback with no members of its own.
 */
package app.menu;

public class EmptyCallback implements CallbackSource.Callback {

    public EmptyCallback() {
    }
}
