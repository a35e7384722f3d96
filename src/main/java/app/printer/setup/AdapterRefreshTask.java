package app.printer.setup;

import android.widget.BaseAdapter;

public class AdapterRefreshTask implements Runnable {
    public final RegisterListener owner;

    public AdapterRefreshTask(RegisterListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.presenter.view.updateList();
        owner.presenter.view.hideProgress();
        // printerList must be a BaseAdapter. If the list is still empty after the refresh, a cloud
        // search starts with the stored parameters and progress shows again.
        if (((BaseAdapter) owner.presenter.printerList).isEmpty()) {
            owner.presenter.cloudSession.searchPrinters(
                owner.presenter.printerId,
                owner.presenter.printerAddress,
                owner.presenter.attempts,
                owner.presenter.mode
            );
            owner.presenter.view.showProgress();
        }
    }
}
