package app.connection;

/**
 * Marker interface for printer connectors.
 */
public interface Connector {
}
