package app.session;

/**
 * Marker interface for session handles.
 */
public interface Session {

}
