/*
 * Adds nothing to PrintUtils; its static helpers are reachable under this name.
 */
package app.print;

public class PrintHelper extends PrintUtils {


}
