/*
 * LiveData observer that launches the system folder picker, limited to local storage, from the
 * scanner screen. The emitted Boolean chooses the request code, true giving 4 and false giving 5,
 * so each result comes back tagged with the code of the request that started it.
 */
package app.ui.listener;

import android.content.Intent;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;

public class ScannerFolderPickObserver implements Observer {
    private final ScannerMainActivity activity;

    public ScannerFolderPickObserver(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object o) {
        int requestCode = ((Boolean) o).booleanValue() ? 4 : 5;
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        this.activity.startActivityForResult(intent, requestCode);
    }
}
