/*
 * Lists the two compression choices: none or gzip.
 */
package analytics.dispatch;

public enum CompressionType {
    NONE,
    GZIP
}
