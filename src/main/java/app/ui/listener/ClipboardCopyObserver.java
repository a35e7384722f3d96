/*
 * Lifecycle observer that copies each emitted string to the system clipboard under the label
 * "label", then shows a short confirmation toast pinned to the top of the screen. The clipboard
 * service is looked up from the activity on every change rather than cached.
 */
package app.ui.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class ClipboardCopyObserver implements Observer
{
    public final PrinterFunctionMenuActivity activity;

    public ClipboardCopyObserver(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object eidKey) {
        // The cast expects a String; any other emitted type throws ClassCastException before
        // anything is copied.
        String eid = (String) eidKey;
        // get clipboard
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            // With no clipboard service the method returns before the toast, so no confirmation
            // appears for a copy that never happened.
            return;
        }

        // set the text to clipboard
        ClipData clipData = ClipData.newPlainText("label", eid);
        clipboard.setPrimaryClip(clipData);
        // show complete message
        Toast toast = Toast.makeText(MyApplication.getAppContext(), R.string.string_status_copyto_clipboard, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
