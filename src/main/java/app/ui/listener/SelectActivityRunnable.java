/*
 * Runnable wrapper around the select activity's updateViews. It holds a strong reference to the
 * activity until it runs or is dropped.
 */
package app.ui.listener;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectActivityRunnable implements Runnable {
    private final SelectActivity activity;

    public SelectActivityRunnable(SelectActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.updateViews();
    }
}
