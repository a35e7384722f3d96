/*
 * List item click handler that calls ScannerMainActivity.openSettings. The clicked position and id
 * are ignored, so every row makes exactly the same call.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;

public class ScannerItemClickListener implements AdapterView.OnItemClickListener {
    private final ScannerMainActivity activity;

    public ScannerItemClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ScannerMainActivity.openSettings(this.activity);
    }
}
