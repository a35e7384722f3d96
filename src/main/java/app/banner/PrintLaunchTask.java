/*
 * Hands one resolved file to a converter screen once the load task ends. First it dismisses and
 * clears the task's dialog and returns if the user cancelled. Then it takes the host activity's
 * intent through PrinterHelper.copyIntent and routes it by the file's MIME type code to the local
 * or the remote converter. It attaches print parameters carrying the resolved URI, plus misc
 * parameters, starts that activity, and finishes the host. Any exception is logged, and the host
 * then stays open.
 */
package app.banner;

import android.content.Intent;
import android.util.Log;

import app.print.image.ImageUtil;
import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.print.context.PrinterHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;

public class PrintLaunchTask implements Runnable {

    public final EulaActivity.ImageLoadTask holder;

    public PrintLaunchTask(EulaActivity.ImageLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            if (holder.dialog != null) {
                PrinterHelper.dismissDialogSafely(holder.dialog);
                holder.dialog = null;
            }

            // The cancel check comes after the dismissal, so a cancelled load still leaves no
            // dialog on screen.
            if (holder.cancelled) {
                return;
            }

            Intent intent = PrinterHelper.copyIntent(holder.hostActivity.getIntent());

            final String mime = ImageUtil.getMimeTypeOfUri(holder.hostActivity.getContentResolver(), holder.resolvedUri);
            // type code 1 goes to the local converter, everything else to the remote one
            if (ImageUtil.getMimeTypeCode(mime) == 1) {
                intent.setClass(holder.hostActivity, LocalFileConverterActivity.class);
            }
            else {
                intent.setClass(holder.hostActivity, RemoteFileConverterActivity.class);
            }

            // Setting the URI here overrides whatever createPrintParams put in the print
            // parameters.
            ParcelableItem params = EulaActivity.createPrintParams(holder.hostActivity, intent);
            params.uri = holder.resolvedUri;
            intent.putExtra("params.PRINT", params);

            PrinterSettings miscParams = holder.hostActivity.getMiscParams(intent);
            // Carries the host's setup-flow state into the converter's parameters.
            miscParams.inSetupFlow = holder.hostActivity.inSetupFlow;
            intent.putExtra("params.MISC", miscParams);

            holder.hostActivity.startActivity(intent);

            holder.hostActivity.finish();
        }
        catch (Exception e) {
            // Logged only; the host is not finished when this path is taken.
            Log.e("PrintLaunchTask", "Failed to start file converter", e);
        }
    }
}
