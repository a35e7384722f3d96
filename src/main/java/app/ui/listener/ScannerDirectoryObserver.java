/*
 * LiveData observer that opens the directory selection dialog on the scanner screen's fragment
 * manager for each emitted value, under the tag select_directory_dialog. The emitted value itself
 * is ignored.
 */
package app.ui.listener;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.SelectDirectoryDialogFragment;

public class ScannerDirectoryObserver implements Observer {
    private final ScannerMainActivity activity;

    public ScannerDirectoryObserver(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object o) {
        FragmentManager manager = this.activity.getSupportFragmentManager();
        SelectDirectoryDialogFragment dialog = SelectDirectoryDialogFragment.newInstance(true);
        // A fresh fragment is shown for each emission, so repeated values can stack dialogs that
        // share the same tag.
        dialog.show(manager, "select_directory_dialog");
    }
}
