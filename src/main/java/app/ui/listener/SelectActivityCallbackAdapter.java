/*
 * Holds the SelectActivity for which it acts as a DispatcherHost; the activity reference is fixed
 * at construction.
 */
package app.ui.listener;

import app.menu.CommandDispatcher.DispatcherHost;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

/**
 * DispatcherHost callback adapter
 */
public class SelectActivityCallbackAdapter implements DispatcherHost {
    public final SelectActivity activity;

    public SelectActivityCallbackAdapter(SelectActivity activity) {
        this.activity = activity;
    }

}
