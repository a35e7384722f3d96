/*
 * View click handler that makes the same static openSettings call on the scanner activity as the
 * list item handler, whichever view was clicked.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;

public class ScannerResetClickListener implements View.OnClickListener {
    private final ScannerMainActivity activity;

    public ScannerResetClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        ScannerMainActivity.openSettings(this.activity);
    }
}
