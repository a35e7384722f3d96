package net;

/**
 * The target of an HTTP request: its path and its query string (null when there is none).
 */
public class RequestTarget {
    public final String path;
    public final String query;

    public RequestTarget(String path, String query) {
        this.path = path;
        this.query = query;
    }

    public String path() {
        return path;
    }

    public String query() {
        return query;
    }
}
