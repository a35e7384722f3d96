/*
 * Handles a click in the magnification list of a copy settings dialog. The group-3 value at the
 * clicked index decides which controls stay visible. Value 1 shows the input layout and the
 * positive button, value 2 shows the fixed-magnification list, and value 3 is written straight to
 * the printer and closes the dialog. For example, a click whose value is 2 hides the button and
 * the layout, shows the list, updates conflicts and rebuilds the list adapter.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;

public class CopySettingItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final LinearLayout layout;
    public final EditText text;
    public final ListView listView;
    public final IJCopySettingActivity activity;

    public CopySettingItemClickListener(IJCopySettingActivity activity, AlertDialog dialog, LinearLayout layout, EditText text, ListView listView) {
        this.activity = activity;
        this.dialog = dialog;
        this.layout = layout;
        this.text = text;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Stored first, because CopyMagnificationItemClickListener later reads magnificationIndex to
        // pick the magnification.
        activity.magnificationIndex = index;
        int magValue = activity.copySettings.selectByIndex(3, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(magValue == 1 ? View.VISIBLE : View.GONE);
        if (magValue == 1) {
            activity.copySettings.selectByValue(5, 1);
            layout.setVisibility(View.VISIBLE);
        } else {
            // Any value other than 1 clears option group 5 and hides the soft keyboard, because
            // the text field's layout is hidden at this point.
            activity.copySettings.deselectAll(5);
            layout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
        if (magValue == 2) {
            // selectByValue returns the group-4 index of the printer's current fixed
            // magnification. That index becomes the checked row once the adapter is rebuilt below.
            activity.fixedMagnificationIndex = activity.copySettings.selectByValue(4, activity.printer.getCopyFixMagnification());
            listView.setVisibility(View.VISIBLE);
        } else {
            activity.copySettings.deselectAll(4);
            listView.setVisibility(View.GONE);
        }
        // Value 3 returns here, so it skips both the conflict update and the list refresh.
        if (magValue == 3) {
            activity.printer.setCopyMagnification(magValue);
            dialog.dismiss();
            return;
        }
        try {
            activity.copySettingsLoader.updateConflicts(activity.copySettings);
        } catch (CLSS_Exception exception) {
            exception.toString();
        }
        if (magValue == 2) {
            // The adapter is recreated from option group 6 only after updateConflicts. This way
            // the list shows the updated settings, with fixedMagnificationIndex checked.
            IJCopySettingActivity.OptionAdapter adapter = activity.createOptionAdapter(6);
            listView.setAdapter(adapter);
            listView.setItemChecked(activity.fixedMagnificationIndex, true);
        }
    }
}
