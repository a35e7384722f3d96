package analytics.hit;

/**
 * Extension that a tracker keeps in its plugin list.
 */
public interface Plugin {
}
