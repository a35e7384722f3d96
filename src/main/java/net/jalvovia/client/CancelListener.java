/*
 * Lets a caller abort a transfer: writeBody polls isCancelled and calls onCancel before aborting.
 */
package net.jalvovia.client;

public interface CancelListener {
    boolean isCancelled();
    void onCancel();
}
