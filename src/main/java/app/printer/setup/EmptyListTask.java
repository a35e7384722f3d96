/*
 * Shows the empty-list message and hides loading on the owner's view, but only if the captured
 * list is still empty when the task runs.
 */
package app.printer.setup;

import java.util.ArrayList;

public class EmptyListTask implements Runnable {
    public final RegisterListener owner;
    public final ArrayList list;

    public EmptyListTask(RegisterListener owner, ArrayList list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        if (list.isEmpty()) {
            owner.presenter.view.showEmptyMessage();
            owner.presenter.view.hideLoading();
        }
    }
}
