/*
 * Checked exception that signals a retry loop stopped because its task was cancelled.
 */
package app.cms.core;

public class CancelException extends Exception {
}
