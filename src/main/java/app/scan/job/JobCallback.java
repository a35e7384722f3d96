package app.scan.job;

/**
 * Declares no members, so implementers have nothing to provide.
 */
public interface JobCallback {
}
