/*
 * Dismisses a dialog on whichever activity the RemoteUiNavigator holds when the runnable executes.
 */
package app.menu;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

/**
 * 表示中のActivityに応じた処理を実行する。
 */
public class MenuNavigationRunnable implements Runnable {

    /**
     * The activity is read in run, not in the constructor, so the one checked is whatever the
     * navigator holds at execution time.
     */
    public final RemoteUiNavigator navigator;

    public MenuNavigationRunnable(RemoteUiNavigator receiver) {
        this.navigator = receiver;
    }

    @Override
    public void run() {
        ToolbarActivity activity = navigator.activity;
        if (activity instanceof PrinterFunctionMenuActivity) {
            ((PrinterFunctionMenuActivity) activity).dismissErrorDialog();
        } else if (activity instanceof MoreSelectActivity) {
            ((MoreSelectActivity) activity).dismissDialog();
        } else {
            // Any other activity, including null, since instanceof fails for null, is treated as a
            // state error and throws with an empty message.
            throw new IllegalStateException("");
        }
    }
}
