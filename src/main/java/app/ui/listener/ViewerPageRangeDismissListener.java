/*
 * When the page-range dialog closes, reads the chosen range from PrinterHelper. It builds a list
 * as long as the viewer's page list, keeping only the pages in range. It then starts the next
 * screen toward PrinterMainActivity with that list and the zero-based range.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import app.print.context.PrinterHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity.GalleryPane.ZoomControlsPanel;

public class ViewerPageRangeDismissListener implements DialogInterface.OnDismissListener {

    public final ZoomControlsPanel owner;

    public ViewerPageRangeDismissListener(ZoomControlsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int startIndex;
        int endIndex;
        int i;
        ArrayList<Uri> uris;

        // The stored range is one-based; pages 2 to 4 become indices 1 to 3.
        startIndex = PrinterHelper.pageRangeStart - 1;
        endIndex = PrinterHelper.pageRangeEnd - 1;

        // A start or end of 0 or below returns here without starting anything.
        if (startIndex < 0 || endIndex < 0) {
            return;
        }

        // Keep only the pages inside the selected range; the others stay as null slots.
        uris = new ArrayList<Uri>();
        for (i = 0; i < owner.pane.uris.size(); i++) {
            if (startIndex <= i && i <= endIndex) {
                // Adding at index i equals appending, since the list already has i entries.
                // Example: 5 pages with range 2..3 give [null, p2, p3, null, null], so positions
                // still match the viewer's pages.
                uris.add(i, owner.pane.uris.get(i));
            } else {
                uris.add(i, null);
            }
        }

        Intent startIntent = owner.pane.activity.copyIntentParams(
                owner.pane.activity.getIntent());
        startIntent.setClass(
                owner.pane.activity, PrinterMainActivity.class);

        ViewerActivity.startActivityWithParams(
                owner.pane.activity, uris, startIntent, 0, startIndex, endIndex);
    }
}
