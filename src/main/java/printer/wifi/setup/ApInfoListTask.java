package printer.wifi.setup;

import android.os.Bundle;

/**
 * An action to retrieve a list of Wi-Fi networks visible to printer.
 */
public class ApInfoListTask implements SetupWorker.Task {
    public final SetupWorker owner;

    public ApInfoListTask(SetupWorker owner) {
        this.owner = owner;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle bundle = new Bundle();
        // The flag is set before the request, so a cancel during it also cancels the executor. It
        // stays set afterwards until a send task clears it.
        owner.executorBusy = true;
        bundle.putParcelableArray("msg_apinfos", owner.executor.fetchApInfoList());
        bundle.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
        return bundle;
    }
}
