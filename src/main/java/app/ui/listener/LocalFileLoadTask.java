/*
 * Runs on a worker thread to convert a local file into page images in a new temp directory. It
 * then reads each image's pixel size to find one paper size at 300 dpi that fits every page. On
 * the UI thread it dismisses the progress dialog. It then either finishes the activity or shows an
 * error through finishOrShowError, or starts ViewerActivity with the images, print parameters and
 * misc settings packed into the intent. resultCode and paperSize are written by the worker and
 * read by the UI callback.
 */
package app.ui.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.menu.ShareParcelable;
import app.print.image.ImageUtil;
import app.storage.AppPaths;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCorrespondPaperSize;

public class LocalFileLoadTask implements Runnable {

    public final LocalFileConverterActivity activity;
    /**
     * Last paper size looked up; cleared to null unless every image mapped to the same size, and
     * read later on the UI thread.
     */
    public CLSSCorrespondPaperSize paperSize;
    /**
     * Converter result, where 0 means success; the constructor presets a nonzero value so a
     * conversion that throws is never read as success.
     */
    public int resultCode;

    @Override
    public void run() {

        String tempPath;
        final ArrayList<Uri> imageUris;

        // Background priority keeps this conversion from competing with the UI thread for CPU.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The millisecond timestamp gives each run its own temp directory; finishOrShowError
        // deletes it on failure or cancel.
        tempPath = AppPaths.tempDir + "/" + System.currentTimeMillis();
        ImageUtil.createDirectoryPath(tempPath, true);

        Context appContext = activity.getApplicationContext();
        appContext.getExternalFilesDir(null);

        // If renderSinglePage throws, resultCode keeps its prior value (the constructor's nonzero
        // preset on a first run), so the run counts as failed.
        try {
            resultCode = activity.converter.renderSinglePage(activity, tempPath);
        } catch (Exception e) {
            e.toString();
        }

        imageUris = activity.converter.resultUris;

        // Paper size matching runs only when conversion returned 0 and produced at least one image
        // URI.
        if (resultCode == 0 && imageUris != null && imageUris.size() != 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight, without
            // allocating pixels; one options object is reused for every image.
            opts.inJustDecodeBounds = true;

            // A paper size is kept only when every converted image maps to the same one.
            CLSSCorrespondPaperSize mergedPaper = null;
            int idx = 0;
            while (true) {
                if (idx >= imageUris.size()) {
                    break;
                }

                // Checked before each image; on cancel the UI callback cleans up through
                // finishOrShowError, which finishes the activity since resultCode is 0 here, and
                // the viewer is never started.
                if (activity.cancelled) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                                activity.mProgressDialog.dismiss();
                                activity.mProgressDialog = null;
                            }
                            LocalFileLoadTask.finishOrShowError(LocalFileLoadTask.this, resultCode, tempPath);
                        }
                    });
                    return;
                }

                ContentResolver resolver = activity.getContentResolver();
                Uri uri = imageUris.get(idx);
                InputStream is = null;
                // A failed open or decode is swallowed, so the lookup below uses whatever bounds
                // opts holds after the attempt.
                try {
                    is = resolver.openInputStream(uri);
                    BitmapFactory.decodeStream(is, null, opts);
                } catch (Exception e) {
                    e.toString();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.toString();
                        }
                    }
                }

                try {
                    // Converts pixel dimensions at 300 dpi; for example, 2480 x 3508 pixels is
                    // about 8.27 x 11.69 inches.
                    paperSize = CLSSUtility.getCorrespondPaperSize(300, opts.outWidth, opts.outHeight);
                    // No matching size stops the loop with idx short of the list size, so
                    // paperSize is cleared after the loop.
                    if (paperSize == null) {
                        break;
                    }
                    if (mergedPaper == null) {
                        mergedPaper = paperSize;
                        idx++;
                        continue;
                    }
                    // A size that differs from the first image's also stops the loop early.
                    if (!mergedPaper.equals(paperSize)) {
                        break;
                    }
                    idx++;
                } catch (CLSS_Exception e) {
                    e.toString();
                    idx++;
                }
            }

            // Example: with 3 images where the second has no match, the loop breaks at idx 1, 1 !=
            // 3 and paperSize becomes null; if all 3 share a size, idx reaches 3 and paperSize
            // keeps it.
            if (idx != imageUris.size()) {
                paperSize = null;
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                    activity.mProgressDialog.dismiss();
                    activity.mProgressDialog = null;
                }
                // Failure or an empty result skips the viewer; finishOrShowError picks between
                // finishing and an error dialog.
                if (resultCode != 0 || imageUris == null || imageUris.size() == 0) {
                    LocalFileLoadTask.finishOrShowError(LocalFileLoadTask.this, resultCode, tempPath);
                    return;
                }
                // Mode 3 set here is copied into the misc params below through the ToolbarActivity
                // reference to the same object.
                activity.connectionMode = 3;
                Intent intent = activity.copyIntentParams(activity.getIntent());
                intent.setClass(activity, ViewerActivity.class);
                // The original document URI is passed as the secondary list next to the rendered
                // images.
                ArrayList<Uri> secondaryUris = new ArrayList(Collections.singletonList(activity.documentUri));
                // Remote UI is enabled only when the printer check is not skipped, no password is
                // required and there are at most 99 pages; 100 pages disables it.
                boolean enableOptions = !activity.skipPrinterCheck && !activity.passwordRequired && activity.totalPages <= 99;
                if (!(activity != null)) {
                    throw null;
                }
                ShareParcelable share = new ShareParcelable();
                ShareParcelable.ShareState state = share.state;
                state.uris = imageUris;
                state.secondaryUris = secondaryUris;
                state.text = null;
                state.wifiSetupEnabled = true;
                state.remoteUiEnabled = enableOptions;
                state.browserEnabled = false;
                state.loggingEnabled = false;
                intent.putExtra("params.VIEWER", share);
                // Print params come from the intent just filled; the file type, open password and,
                // if one was found, the paper size id, orientation, width and height are written
                // in.
                ParcelableItem printItem = activity.getPrintParams(intent);
                printItem.state = activity.fileType;
                printItem.enabled = true;
                printItem.selected = true;
                if (paperSize != null) {
                    printItem.mask = paperSize.id;
                    printItem.flagged = paperSize.isPortrait;
                    printItem.count = paperSize.width;
                    printItem.order = paperSize.height;
                }
                printItem.label = activity.openPassword;
                intent.putExtra("params.PRINT", printItem);
                // Caller type 1 and the cloud print flag go into the misc params; a service id is
                // added only when cloud printing is on.
                PrinterSettings printerSettings = activity.getMiscParams(intent);
                printerSettings.callerType = 1;
                printerSettings.cloudPrint = activity.cloudPrint;
                if (activity.cloudPrint) {
                    printerSettings.cloudServiceId = activity.selectedServiceId;
                }
                ToolbarActivity tool = activity;
                printerSettings.skipPrinterCheck = tool.skipPrinterCheck;
                printerSettings.connectionMode = tool.connectionMode;
                intent.putExtra("params.MISC", printerSettings);
                // Finishing after the start removes the converter activity from the back stack.
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Deletes the temp directory, ignoring any failure. It then finishes the activity when result
     * is 0, or when bit 0x10000000 is set and conversion was not done. Any other result shows an
     * error dialog. Example: the preset 0x08000000 lacks that bit, so it leads to the error
     * dialog.
     */
    public static void finishOrShowError(LocalFileLoadTask task, int result, String tmpDir) {
        if (task == null) {
            throw new NullPointerException();
        }
        try {
            ImageUtil.deleteStorageDirectory(tmpDir);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        if (result == 0 || ((result & 0x10000000) != 0 && !task.activity.conversionDone)) {
            task.activity.finish();
        } else {
            LocalFileConverterActivity.requestErrorDialog(task.activity, 2131820867);
        }
    }

    /**
     * The nonzero preset means a render that throws before assigning resultCode leads to the error
     * path.
     */
    public LocalFileLoadTask(LocalFileConverterActivity ctx) {
        super();
        activity = ctx;
        resultCode = 0x08000000;
    }
}
