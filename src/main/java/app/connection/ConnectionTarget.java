package app.connection;

/**
 * Marker interface for HTTPS connection providers.
 */
public interface ConnectionTarget {
}
