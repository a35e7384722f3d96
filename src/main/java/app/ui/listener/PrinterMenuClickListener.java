package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public final class PrinterMenuClickListener implements View.OnClickListener {

    public final PrinterFunctionMenuActivity activity;

    public PrinterMenuClickListener(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards every click, with the clicked view, to observePrinterState without filtering.
     */
    @Override
    public final void onClick(View view) {
        activity.observePrinterState(view);
    }
}
