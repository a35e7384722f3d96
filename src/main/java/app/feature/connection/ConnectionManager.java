/*
 * Hands out one lazily created ConnectionManager; the check and the creation run under the class
 * lock, so concurrent first calls share one object.
 */
package app.feature.connection;

/**
 * Process-wide owner of the analytics service connections.
 */
public final class ConnectionManager {
    public static ConnectionManager instance;

    public static ConnectionManager getInstance() {
        synchronized (ConnectionManager.class) {
            if (instance == null) {
                instance = new ConnectionManager();
            }
            return instance;
        }
    }
}
