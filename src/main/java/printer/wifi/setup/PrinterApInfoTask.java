package printer.wifi.setup;

import android.os.Bundle;

/**
 * An action to fetch the Wi-Fi Network information that the printer is using.
 */
public class PrinterApInfoTask implements SetupWorker.Task {
    public final SetupWorker owner;

    public PrinterApInfoTask(SetupWorker owner) {
        this.owner = owner;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle bundle = new Bundle();
        // The flag is set before the request, so a cancel during it also cancels the executor. It
        // stays set until a send task clears it.
        owner.executorBusy = true;
        bundle.putParcelable("msg_printerap", owner.executor.fetchPrinterApInfo());
        bundle.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
        return bundle;
    }
}
