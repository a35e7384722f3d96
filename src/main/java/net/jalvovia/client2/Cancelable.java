/*
 * Lets an upload be checked for cancellation and told to stop.
 */
package net.jalvovia.client2;

public interface Cancelable {
    void interruptOperation();
    boolean isCancelled();
}
