package job;

/**
 * A handle of current job.
 */
public interface JobHandle {

}
