package app.printer.setup;

public class AdapterRefreshTask implements Runnable {
    public final RegisterListener owner;

    public AdapterRefreshTask(RegisterListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.presenter.view.refreshList();
        owner.presenter.view.hideLoading();
        // If the list is still empty after the refresh, a cloud
        // search starts with the stored parameters and progress shows again.
        if (owner.presenter.fileList.isEmpty()) {
            owner.presenter.cloudSession.startRequest(
                owner.presenter.printerId,
                owner.presenter.printerAddress,
                owner.presenter.attempts,
                owner.presenter.mode
            );
            owner.presenter.view.showLoading();
        }
    }
}
