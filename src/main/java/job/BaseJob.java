package job;

import app.device.base.CapabilityBase;

/**
 * Base for jobs; the capability bits are passed straight to CapabilityBase.
 */
public abstract class BaseJob extends CapabilityBase {

    public BaseJob(int capabilities) {
        super(capabilities);
    }

    public abstract String getName();

    /**
     * Execute the job
     *
     * @param handle Job handle
     */
    public abstract int execute(JobHandle handle);

    /**
     * The priority of current job
     * @return job priority
     *
     */
    public abstract int getPriority();
}
