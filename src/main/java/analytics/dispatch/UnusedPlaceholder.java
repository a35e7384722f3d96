/*
 * Final class with no fields, methods or declared constructors.
 */
package analytics.dispatch;

public final class UnusedPlaceholder {
}
