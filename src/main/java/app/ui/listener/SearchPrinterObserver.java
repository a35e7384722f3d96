/*
 * LiveData observer that passes each emitted value, cast to Void and so always null, to the search
 * activity's openBrowser.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;

public final class SearchPrinterObserver implements Observer {

    @Override
    public final void onChanged(Object e) {
        activity.openBrowser((Void) e);
    }

    public final SearchPrinterActivity activity;
    public SearchPrinterObserver(SearchPrinterActivity ctx) {
        super();
        this.activity = ctx;
    }
}
