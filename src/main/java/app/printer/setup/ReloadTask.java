/*
 * Fills the presenter's view menu from the presenter's menu field as it stands when run.
 */
package app.printer.setup;

public class ReloadTask implements Runnable {
    public final RegisterListener owner;

    public ReloadTask(RegisterListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.presenter.view.populateMenu(owner.presenter.menu);
    }
}
