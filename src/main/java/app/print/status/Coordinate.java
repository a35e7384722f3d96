/*
 * Declares two constants, X and Y, with no fields or methods.
 */
package app.print.status;

public enum Coordinate {
  X,
  Y
}
