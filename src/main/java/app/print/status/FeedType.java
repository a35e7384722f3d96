/*
 * Declares three constants, BOOK, ADF and BOTH_ADF, with no behavior.
 */
package app.print.status;

public enum FeedType {
  BOOK,
  ADF,
  BOTH_ADF
}
