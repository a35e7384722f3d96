/*
 * Click handler for the manual density list. It sends the density chosen in the outer list to the
 * printer, stores the clicked row as a manual level and closes the dialog.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class IJCopyDensityItemListener implements AdapterView.OnItemClickListener {
    private final AlertDialog dialog;
    private final IJCopySettingActivity activity;

    public IJCopyDensityItemListener(IJCopySettingActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IJCopySettingActivity ijActivity = this.activity;
        // Key 6 is resolved with the stored densityIndex, not the clicked position, because that
        // position indexes the manual list.
        int selectedDensity = ijActivity.copySettings.selectByIndex(6, ijActivity.densityIndex);
        this.activity.printer.setCopyDensity(selectedDensity);
        // Rows map to levels offset by four: position 0 gives -4 and position 4 gives 0.
        this.activity.printer.setCopyManualDensity(position - 4);
        this.dialog.dismiss();
    }
}
