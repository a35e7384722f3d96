/*
 * Empty abstract base that PrintUtils extends; it declares no members.
 */
package app.print;

public abstract class PrintUtilsBase {
}
