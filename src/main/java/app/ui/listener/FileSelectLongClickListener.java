/*
 * A long press on a file shows a delete confirmation dialog. Confirming deletes that file's URI
 * through the content resolver and then reloads the list.
 */
package app.ui.listener;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;

public class FileSelectLongClickListener implements AdapterView.OnItemLongClickListener {

    public final FileSelectActivity activity;

    /**
     * Holds the URI of the latest long-pressed item. The delete task reads this field when it runs
     * rather than a value captured at press time, so a later long press changes what gets deleted.
     */
    public Uri selectedUri;

    public FileSelectLongClickListener(FileSelectActivity ctx) {
        this.activity = ctx;
        this.selectedUri = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        selectedUri = activity.fileList.getUri(position);

        TaskBase task = new TaskBase() {
            @Override
            public void execute() {
                try {
                    ImageUtil.deleteUri(selectedUri, activity.getContentResolver());
                    // If deleteUri throws, this reload is skipped, and the catch block below
                    // discards the exception.
                    FileSelectActivity.reloadFileList(activity);
                } catch (Exception e) {
                }
            }
        };

        PrinterHelper.createDialogFromResIds(
                activity, R.string.STRING_ITEM_DELETE, R.string.STRING_DELETE_CONFIRM_MESSAGE,
                R.string.CMN_DELETE, R.string.CMN_CANCEL, task).show();

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
