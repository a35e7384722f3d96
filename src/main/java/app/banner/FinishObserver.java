/*
 * Observer that finishes the activity on every notification and ignores the Void value.
 */
package app.banner;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class FinishObserver implements Observer<Void> {

    public final EulaActivity activity;

    public FinishObserver(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Void ignored) {
        activity.finish();
    }
}
