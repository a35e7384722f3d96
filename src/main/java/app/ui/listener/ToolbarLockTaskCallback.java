/*
 * Dialog task for the toolbar activity. prepare finishes the activity when the options' visible
 * flag is set. execute calls stopLockTask and discards any exception that call throws.
 */
package app.ui.listener;


import app.print.image.ItemFlags;
import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class ToolbarLockTaskCallback extends TaskBase {

    public final ToolbarActivity activity;
    public final ItemFlags dismissOptions;

    public ToolbarLockTaskCallback(ToolbarActivity ctx, ItemFlags opts) {
        this.activity = ctx;
        this.dismissOptions = opts;
    }

    @Override
    public void prepare() {
        if (dismissOptions.visible) {
            activity.finish();
        }
    }

    @Override
    public void execute() {
        try {
            activity.stopLockTask();
        } catch (Exception e) {
        }
    }
}
