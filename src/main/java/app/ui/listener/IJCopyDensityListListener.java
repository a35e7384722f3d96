/*
 * Click handler for the copy density list. It stores the clicked index and resolves it to a
 * density value through setting key 6. Value 1 selects value 1 under key 7 and reveals the manual
 * level list, while every other value clears key 7. Only value 2 is sent to the printer here,
 * which also closes the dialog.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class IJCopyDensityListListener implements AdapterView.OnItemClickListener {
    private final AlertDialog dialog;
    private final ListView listView;
    private final IJCopySettingActivity activity;

    public IJCopyDensityListListener(IJCopySettingActivity activity, ListView listView, AlertDialog dialog) {
        this.activity = activity;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.densityIndex = position;
        int density = this.activity.copySettings.selectByIndex(6, position);
        if (density == 1) {
            this.activity.copySettings.selectByValue(7, 1);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.activity.copySettings.deselectAll(7);
        }
        if (density == 2) {
            this.activity.printer.setCopyDensity(density);
            this.dialog.dismiss();
        }
    }
}
