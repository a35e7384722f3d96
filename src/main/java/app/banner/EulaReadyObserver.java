/*
 * Observer that starts the activity's printer search on each notification. The Void value is
 * ignored.
 */
package app.banner;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class EulaReadyObserver implements Observer<Void> {

    public final EulaActivity activity;

    public EulaReadyObserver(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Void ignored) {
        EulaActivity.startPrinterSearch(activity);
    }
}
