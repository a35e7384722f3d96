package app.print.job;

import androidx.annotation.Nullable;

import job.JobHandle;

/**
 * protocolごとの実装。
 */
public abstract class ProtocolJob {

    public int state, result;
    public DevicePrintJob job;

    /**
     * A new instance starts with state 1 and result 0, which are the values DevicePrintJob reports
     * before a protocol exists. A null job throws.
     */
    public ProtocolJob(DevicePrintJob job) {
        state = 1;
        result = 0;
        if (job == null) {
            throw new IllegalArgumentException("job cannot be null");
        }
        this.job = job;
    }

    public int getResult() {
        synchronized (this) {
            return result;
        }
    }

    public int getState() {
        synchronized (this) {
            return state;
        }
    }

    /**
     * Setting only the state also resets result to 0.
     */
    public void setState(int state) {
        synchronized (this) {
            setStateAndResult(state, 0);
        }
    }

    /**
     * State and result are written together under this object's monitor.
     */
    public void setStateAndResult(int state, int result) {
        synchronized (this) {
            this.state = state;
            this.result = result;
        }
    }

    public abstract int execute(JobHandle handle);

    public abstract int cancel();

    @Nullable
    public abstract String getErrorMessage();
}
