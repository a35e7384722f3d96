package printer.wifi.setup;

import android.os.Build;
import android.os.Bundle;

import app.network.wifi.WifiNetworkConnector;

/**
 * An action to clean up and cancel all running commands.
 */
public class CancelAction implements SetupWorker.Task {
    public final SetupWorker owner;

    public CancelAction(SetupWorker owner) {
        this.owner = owner;
    }

    @Override
    public Bundle execute() {
        // This is the same cleanup as the task SetupWorker.cancel() enqueues, except that the
        // executor is cancelled unforced. Executor failures are ignored so the disconnect and
        // thread shutdown still run.
        Bundle message = new Bundle();

        // Cancel current running command
        if (owner.executorBusy) {
            try {
                if (owner.executor != null) {
                    owner.executor.cancel(false);
                }
            } catch (SetupException ignored) {
            }
            owner.executorBusy = false;
        }

        // Disconnect to printer AP and reconnect to user network.
        if (owner.connecting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkConnector.disconnect(owner.context);
            } else {
                owner.wifiHelper.restoreWifi();
            }
            owner.connecting = false;
        }

        //Quit worker thread.
        owner.workerThread.quit();

        message.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
        return message;
    }
}
