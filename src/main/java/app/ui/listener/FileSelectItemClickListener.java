/*
 * Opens a converter screen for a tapped file. The parameters of the activity's launching intent
 * are copied into a new intent. The local converter is chosen when the file's MIME type code is 1,
 * and the remote one otherwise. Print parameters carrying the tapped file's URI are attached under
 * params.PRINT before the launch.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.menu.ParcelableItem;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;

public class FileSelectItemClickListener implements AdapterView.OnItemClickListener {

    public final FileSelectActivity activity;

    public FileSelectItemClickListener(FileSelectActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent sourceIntent = activity.getIntent();
        Intent converterIntent = activity.copyIntentParams(sourceIntent);

        // Every code other than 1 falls through to RemoteFileConverterActivity.
        if (ImageUtil.getMimeTypeCode(activity.fileList.getMimeType(position)) == 1) {
            converterIntent.setClass(activity, LocalFileConverterActivity.class);
        } else {
            converterIntent.setClass(activity, RemoteFileConverterActivity.class);
        }

        // The print parameters are taken from the new intent, and their uri is replaced with the
        // tapped item's URI.
        ParcelableItem printParams = activity.getPrintParams(converterIntent);
        printParams.uri = activity.fileList.getUri(position);

        converterIntent.putExtra("params.PRINT", printParams);
        activity.startActivity(converterIntent);
    }
}
