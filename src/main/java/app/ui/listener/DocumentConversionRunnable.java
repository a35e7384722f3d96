/*
 * Prepares and starts a document conversion for a source URI on behalf of
 * RemoteFileConverterActivity, then hands the result to the viewer. run lowers the thread priority
 * and waits for a network binding. It then fills the activity's shared ConversionState with the
 * source, the title and three ProgressListeners, copies the source to a local work file and
 * executes a ConversionTask. The listeners report progress and messages back to the activity. On a
 * qualifying completion, a UI-thread step runs after 200 ms, starts ViewerActivity with the
 * converted output and the original URI, and finishes the converter.
 */
package app.ui.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import app.printer.network.NetworkBinder;
import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.menu.ShareParcelable;
import app.print.render.ConversionState.ConversionCallback;
import app.print.render.ConversionState;
import app.print.render.ConversionTask;
import app.print.render.ProgressListener;
import app.print.image.ImageUtil;
import app.storage.AppPaths;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

public class DocumentConversionRunnable implements Runnable {
    public final Uri uri;
    public final String documentTitle;
    public final RemoteFileConverterActivity activity;

    public DocumentConversionRunnable(RemoteFileConverterActivity activity, Uri uri,
                                      String documentTitle) {
        this.activity = activity;
        this.uri = uri;
        this.documentTitle = documentTitle;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            // acquireDefault can throw InterruptedException. If the wait is interrupted, run
            // returns before any conversion state is touched.
            NetworkBinder.acquireDefault("document_conversion_via_internet");
        } catch (InterruptedException e) {
            return;
        }

        // Captured once for the setup below. The listeners instead re-read
        // activity.conversionState on each call and do nothing once it is null.
        final ConversionState conversionState = activity.conversionState;
        final Context context = activity.getApplicationContext();
        // Posts a RemoteFileConvertTask with the title and the current progress, truncated to int,
        // to uiHandler. A call with no conversionState, no uiHandler or a null title does nothing.
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onResult(int status, String title, boolean isFolder) {
                final int progress;
                if (activity.conversionState != null) {
                    progress = (int) activity.conversionState.progress;
                } else {
                    return;
                }

                if (activity.uiHandler == null) {
                    return;
                }
                if (title != null) {
                    activity.uiHandler.post(new RemoteFileConvertTask(activity, title, progress, isFolder));
                }
            }
        };
        // Shows the message with the current progress by calling showMessage directly, without
        // posting to uiHandler. The status and isFolder arguments are ignored.
        final ProgressListener messageListener = new ProgressListener() {
            @Override
            public void onResult(int status, String message, boolean isFolder) {
                final int progress;
                if (activity.conversionState != null) {
                    progress = (int) activity.conversionState.progress;
                } else {
                    return;
                }
                activity.showMessage(progress, message);
            }
        };
        final ProgressListener completionListener = new ProgressListener() {
            @Override
            public void onResult(int status, String message, boolean isFolder) {
                final int progress;
                if (activity.conversionState != null) {
                    progress = (int) activity.conversionState.progress;
                } else {
                    return;
                }
                activity.showMessage(progress, message);
                // Only when the status is 1 and the message equals the literal compared here is
                // the viewer hand-off scheduled. Any other completion result only updates the
                // displayed message.
                if (""/*empty*/.equals(message) && status == 1) {
                    // The Timer is created as a daemon and kept on the activity as timeoutTimer.
                    // Its single task runs once after 200 ms and posts the hand-off to uiHandler.
                    activity.timeoutTimer = new Timer(true);
                    activity.timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            activity.uiHandler.post(new Runnable() {
                                // Builds the ViewerActivity intent from a copy of the current
                                // intent's params. The conversion outputs become the primary URIs
                                // and the original source URI the secondary one. Print and misc
                                // parameters are then filled in, and this activity finishes after
                                // starting the viewer.
                                private void showViewer() {
                                    activity.lifecycleHelper.reset();
                                    // connectionMode is set here and copied into the misc settings
                                    // further down, so the activity field and the settings both
                                    // carry 3.
                                    activity.connectionMode = 3;
                                    Intent intent = activity.copyIntentParams(activity.getIntent());
                                    intent.setClass(activity, ViewerActivity.class);
                                    ArrayList<Uri> secondaryUris = new ArrayList<>(Collections.singletonList(uri));
                                    ArrayList<Uri> primaryUris = new ArrayList<Uri>(Arrays.asList(activity.conversionState.outputUris));
                                    ShareParcelable viewerParams = new ShareParcelable();
                                    ShareParcelable.ShareState state = viewerParams.state;
                                    state.uris = primaryUris;
                                    state.secondaryUris = secondaryUris;
                                    state.text = null;
                                    state.wifiSetupEnabled = true;
                                    state.remoteUiEnabled = false;
                                    state.browserEnabled = false;
                                    state.loggingEnabled = false;
                                    intent.putExtra("params.VIEWER", viewerParams);
                                    // The objects returned for this intent are filled in and then
                                    // stored back on it under params.PRINT and params.MISC.
                                    ParcelableItem item = activity.getPrintParams(intent);
                                    item.name = activity.conversionState.fileName;
                                    item.state = activity.documentType;
                                    item.selected = true;
                                    item.enabled = false;
                                    item.mask = 65535;
                                    item.count = -1;
                                    item.order = -1;
                                    intent.putExtra("params.PRINT", item);
                                    PrinterSettings settings = activity.getMiscParams(intent);
                                    settings.callerType = 1;
                                    settings.cloudPrint = activity.isCloudPrint;
                                    // The service id is copied only for cloud printing; otherwise
                                    // cloudServiceId keeps whatever getMiscParams returned.
                                    if (settings.cloudPrint) {
                                        settings.cloudServiceId = activity.selectedServiceId;
                                    }
                                    settings.connectionMode = activity.connectionMode;
                                    intent.putExtra("params.MISC", settings);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }

                                @Override
                                public void run() {
                                    try {
                                        showViewer();
                                    } catch (Exception e) {
                                        e.toString();
                                        if (!activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                        }
                    }, 200L);
                }
            }
        };

        // All inputs and listeners are stored on the shared state, and cancelled is cleared,
        // before the task starts. The callback given to ConversionTask wraps this same state.
        conversionState.fileName = null;
        conversionState.context = context;
        conversionState.uri = uri;
        conversionState.title = documentTitle;
        conversionState.progressListener = progressListener;
        conversionState.messageListener = messageListener;
        conversionState.completionListener = completionListener;
        conversionState.cancelled = false;
        ContentResolver contentResolver = context.getContentResolver();
        Uri sourceUri = conversionState.uri;
        // Copy the source into a local file; the path stays null if that fails.
        String localPath = null;
        if (sourceUri != null && contentResolver != null) {
            // The local name joins the work directory, a generated file name and an extension
            // derived from the source's MIME type as reported by the ContentResolver.
            localPath = AppPaths.workDirectory + "/" + ImageUtil.createFileName()
                    + ImageUtil.toExtension(ImageUtil.getMimeType(contentResolver, sourceUri));
            if (!ImageUtil.copyFile(contentResolver, sourceUri, Uri.fromFile(new File(localPath)))) {
                localPath = null;
            }
        }
        conversionState.localPath = localPath;
        // copyFile has already returned, so the local copy is complete before the task runs. The
        // task gets only the context and a callback wrapping the shared state.
        new ConversionTask(conversionState.context, new ConversionCallback(conversionState)).execute();
        // The notifier is an inner instance of the state, built from the progress listener and a
        // string resource. It is assigned only after the task has been started.
        conversionState.progressNotifier = conversionState.new ProgressNotifier(conversionState.progressListener,
                conversionState.context.getString(2131821114));
    }
}
