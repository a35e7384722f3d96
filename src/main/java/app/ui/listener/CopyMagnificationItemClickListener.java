/*
 * Handles a click in the fixed-magnification list. It writes two values to the printer: the
 * magnification from option group 3 at the stored magnificationIndex, and the fixed magnification
 * from group 4 at the clicked index. It then remembers that index and closes the dialog.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopyMagnificationItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final IJCopySettingActivity activity;

    public CopyMagnificationItemClickListener(IJCopySettingActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        int magValue = activity.copySettings.selectByIndex(3, activity.magnificationIndex);
        activity.printer.setCopyMagnification(magValue);
        int fixedValue = activity.copySettings.selectByIndex(4, index);
        activity.printer.setCopyFixMagnification(fixedValue);
        activity.fixedMagnificationIndex = index;
        dialog.dismiss();
    }
}
