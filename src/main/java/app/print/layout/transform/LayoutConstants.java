/*
 * Declares an empty class with no fields, methods or constants.
 */
package app.print.layout.transform;

public class LayoutConstants {
}
