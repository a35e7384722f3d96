/*
 * View click handler that passes the clicked view straight to the scanner activity's onClickStart,
 * so that method still receives its View argument.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;

public class ScannerStartClickListener implements View.OnClickListener {
    private final ScannerMainActivity activity;

    public ScannerStartClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.onClickStart(v);
    }
}
