/*
 * Returns the executor's serial ID under msg_serial_id; it relies on DetectVersionTask having set
 * owner.executor, and with NccSetupExecutor the value is always null.
 */
package printer.wifi.setup;

import android.os.Bundle;

/**
 * An action to fetch the Device Serial ID.
 */
public class SerialIdTask implements SetupWorker.Task {
    public final SetupWorker owner;

    public SerialIdTask(SetupWorker owner) {
        this.owner = owner;
    }

    @Override
    public Bundle execute() throws SetupException {
        byte[] serialId = owner.executor.fetchSerialId();

        Bundle message = new Bundle();
        message.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
        message.putByteArray("msg_serial_id", serialId);
        return message;
    }
}
