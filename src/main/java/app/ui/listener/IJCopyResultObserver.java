/*
 * LiveData observer that forwards each emitted value to the copy activity's observeReady. The
 * value is cast to Void, so any non-null value fails the cast.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public final class IJCopyResultObserver implements Observer {
    private final IJCopyActivity activity;

    public IJCopyResultObserver(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object it) {
        this.activity.observeReady((Void) it);
    }
}
