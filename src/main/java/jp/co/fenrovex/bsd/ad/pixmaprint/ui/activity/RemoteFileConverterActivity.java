/*
 * Takes a document URI from the launching intent, checks that a printer is registered, has the
 * user accept the conversion terms once, and then starts document conversion on a background
 * thread. onCreate reads the document's MIME type, records the current printer name in
 * SettingsStore for PDF or office types, and creates the ConversionState that the conversion
 * thread and onDestroy both use. It then opens either the no-printer prompt or dialog 0. Dialog 0
 * checks a stored acceptance flag and either calls startConversion or opens the terms dialog 1,
 * which can branch to dialogs 2 and 3 and back. Status text reaches the screen through
 * showMessage, which posts to uiHandler, and onDestroy cancels or deletes conversion work on its
 * own thread.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import printer.device.DeviceInfo;

import app.ui.listener.DocumentConversionRunnable;
import app.ui.listener.RemoteFileConvertTask;
import app.ui.listener.RemoteFinishClickListener;
import app.ui.listener.RemoteSearchPrinterClickListener;
import app.ui.dialog.RestoreNetworkStateFragment;
import app.print.image.ImageUtil;
import app.print.render.ConversionState;
import app.print.context.PrinterHelper;
import app.notice.SettingsStore;
import app.notice.AppConfig;
import app.notice.AnalyticsTracker;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.ui.common.dialog.listener.TaskBase;
import app.printer.network.NetworkBinder;
import app.gallery.ConverterSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class RemoteFileConverterActivity extends ToolbarActivity {
    /**
     * Built only in showAgreementDialog during the setup flow, then kept and reused by later
     * calls.
     */
    public AlertDialog noPrinterDialog;
    /**
     * Created while the activity is constructed, which Android does on the main thread, so
     * everything posted here runs on the UI thread.
     */
    public Handler uiHandler = new Handler();
    /**
     * Cancelled and set to null in onDestroy.
     */
    public Timer timeoutTimer;
    /**
     * Dismisses dialogs in onPause and shows them again in onResume.
     */
    public RestoreNetworkStateFragment lifecycleHelper;
    public Uri documentUri;
    /**
     * Read from the intent only when isCloudPrint is true; otherwise it stays null.
     */
    public String selectedServiceId;
    public boolean isCloudPrint;
    /**
     * Shared with the conversion work; onDestroy reads its converter, callback, timer, phase and
     * downloadCount to stop it, then sets this field to null.
     */
    public ConversionState conversionState;
    /**
     * Set from the document's MIME type code: 1 takes the PDF branch in onCreate, 2 to 4 take the
     * office branch, and any other code is replaced by 0.
     */
    public int documentType;

    /**
     * Returns false if the uri is null, there is no ConversionState, there is no current printer
     * or model name, the stream cannot be opened or read, or the package name is null or empty.
     * Returns true after showing the oversize message or after starting the conversion thread.
     * Both dialog callers show MSG_227 when it returns false.
     */
    public static boolean startConversion(RemoteFileConverterActivity activity, Uri uri) {
        InputStream inputStream = null;
        if (uri != null) {
            if (activity.conversionState == null) {
                return false;
            }
            PrinterManager printerManager;
            DeviceInfo deviceInfo;
            String modelName;
            printerManager = new PrinterManager(activity);
            deviceInfo = printerManager.getCurrentPrinter();
            if (deviceInfo == null) {
                return false;
            }
            modelName = deviceInfo.getModelName();
            if (modelName == null) {
                return false;
            }
            try {
                // The stream is opened only to measure the document's size and is closed in
                // finally; the conversion thread is given the uri, not this stream.
                inputStream = activity.getContentResolver().openInputStream(uri);
                // Documents larger than 20 MB are rejected with a message
                if (exceedsSize(inputStream, 20971520L)) {
                    activity.showMessage(0,
                        String.format(activity.getString(R.string.MSG_399), 20L));
                    // Returns true even though nothing is converted, so callers do not add the
                    // generic failure message on top of the size message.
                    return true;
                }
            } catch (Exception e) {
                // Covers openInputStream failing and errors while reading; both are reported to
                // the caller as false.
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        String.valueOf(e);
                    }
                }
            }
            // Clears the message area; showMessage still posts an empty string.
            activity.showMessage(0, "");
            AnalyticsTracker.trackScreen("Correcting");
            // Checked for null first, so the equals call below cannot throw.
            if (AppConfig.getPackageName() == null) {
                return false;
            }
            if (AppConfig.getPackageName().equals("")) {
                return false;
            }

            (new Thread(new DocumentConversionRunnable(activity, uri, modelName))).start();
            return true;
        }

        return false;
    }

    // Reads the stream and returns true as soon as more than limit bytes have been seen.
    static boolean exceedsSize(InputStream in, long limit) throws IOException {
        // If every read fills the buffer, the 20 MB limit of 20971520 bytes equals 2560 × 8192. A
        // file of exactly that size ends with total == limit and returns false, while one more
        // byte makes the 2561st read push total over the limit.
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            total += n;
            if (total > limit) return true;
        }
        return false;
    }

    /**
     * Posts through uiHandler so that message updates also work when called from the conversion
     * thread. A null extra is dropped, but an empty string is still posted.
     */
    public final void showMessage(int what, String extra) {
        if (uiHandler == null) return;
        if (extra == null) return;
        // The task receives the activity, the text, the what code and false, and is posted, never
        // run directly.
        RemoteFileConvertTask listener = new RemoteFileConvertTask(this, extra, what, false);
        uiHandler.post(listener);
    }


    // Returns true when no printer is registered and the user is prompted instead.
    public final boolean showAgreementDialog() {
        PrinterManager printerManager;
        DeviceInfo device;
        // Looks up the current printer again on every call, so a printer registered in the
        // meantime is seen.
        printerManager = new PrinterManager(this);
        device = printerManager.getCurrentPrinter();
        // With a printer present nothing is shown here, and callers go on to show dialog 0.
        if (device != null) return false;
        // During setup the dialog is built once and cached in noPrinterDialog. The isShowing check
        // keeps repeated calls from showing it twice.
        if (super.inSetupFlow) {
            if (noPrinterDialog == null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle(R.string.HEADER_308)
                    .setMessage(R.string.MSG_280)
                    .setPositiveButton(R.string.COM_1404,
                        new RemoteSearchPrinterClickListener(this))
                    .setNegativeButton(R.string.COM_1405,
                        new RemoteFinishClickListener(this));
                noPrinterDialog = builder.create();
            }
            if (!noPrinterDialog.isShowing()) {
                noPrinterDialog.show();
            }

        } else showDialog(4);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 is the only one handled. It checks the printer again and, if one
                // is now registered, restarts the flow at dialog 0.
                if (!showAgreementDialog()) showDialog(0);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set to cancelled first, so every early finish reports cancellation unless a result is
        // set later.
        setResult(RESULT_CANCELED);
        // A recreated instance clears the bundle, still calls super.onCreate as Android requires,
        // and finishes without restoring anything.
        if (null != savedInstanceState) {
            savedInstanceState.clear();
            super.onCreate(savedInstanceState);
            finish();
            return;

        }
        // Passes null so that no saved state is restored.
        super.onCreate(null);

        Intent intent = this.getIntent();
        this.documentUri = this.getPrintParams(intent).uri;
        this.isCloudPrint = intent.getBooleanExtra("is.cloud.print", false);
        if (this.isCloudPrint) {
            this.selectedServiceId = intent.getStringExtra("selected.service.id");
        }
        SettingsStore settingsStore = SettingsStore.getInstance();
        // Resolves the MIME type through the content resolver, then maps it to the integer code
        // used in the switch.
        this.documentType = ImageUtil
            .getMimeTypeCode(ImageUtil.getMimeTypeOfUri(this.getContentResolver(), this.documentUri));
        switch (this.documentType) {
            case 1:

                // Stores the current printer's display name under the PDF key, then calls
                // initStorage.
                settingsStore

                    .putTypedString("DocConvServerPDF", SettingsStore
                        .getPrinterDisplayName(new PrinterManager(this).getCurrentPrinter()), 1);
                settingsStore

                    .initStorage();
                break;
            case 2:
            case 3:
            case 4:

                // Office types 2 to 4 share one branch that writes the office key, then call
                // initStorage.
                settingsStore

                    .putTypedString("DocConvServerOffice", SettingsStore
                        .getPrinterDisplayName(new PrinterManager(this).getCurrentPrinter()), 1);
                settingsStore

                    .initStorage();
                break;
            default:
                // Unsupported types are normalized to 0 and write no settings.
                this.documentType = 0;
        }
        // A new state for each activity instance; startConversion returns false without it.
        this.conversionState = new ConversionState();
        this.lifecycleHelper = new RestoreNetworkStateFragment(this);

        this.setContentView(R.layout.activity_document_picker);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Product_Name);
        setSupportActionBar(toolbar);

        // Shows dialog 0 only when a printer is registered; otherwise the no-printer prompt is
        // already up.
        if (!showAgreementDialog()) {
            showDialog(0);
        }
        System.gc();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Ids not handled below fall back to whatever super returns.
        Dialog dialog = super.onCreateDialog(id);
        View[] v = new View[2];
        switch (id) {
            case 0:
                return PrinterHelper.createDialogFromStrings(
                    this,
                    this.getString(R.string.COM_1364),
                    this.getString(R.string.COM_1339),
                    this.getString(R.string.COM_1179),
                    String.format(this.getString(R.string.MSG_475), this.getString(R.string.COM_1179)),
                    new TaskBase() {
                        // prepare finishes the activity and execute continues the flow.
                        @Override
                        public void prepare() {
                            RemoteFileConverterActivity.this.finish();
                        }

                        @Override
                        public void execute() {
                            android.content.SharedPreferences pref;
                            pref = RemoteFileConverterActivity.this
                                .getSharedPreferences(
                                    "docconvert",
                                    Context.MODE_PRIVATE);
                            // The acceptance flag lives in private preferences named docconvert;
                            // once it is set, the terms dialog is skipped.
                            if (pref.getBoolean("docconvert.accepted.v230", false)) {
                                if (!startConversion(RemoteFileConverterActivity.this, RemoteFileConverterActivity.this.documentUri)) {
                                    RemoteFileConverterActivity.this.showMessage(
                                        0,
                                        RemoteFileConverterActivity.this.getString(R.string.MSG_227));
                                }
                            } else {
                                // First use: records the terms screen and opens terms dialog 1.
                                AnalyticsTracker.trackScreen("TOSConfirmation");
                                RemoteFileConverterActivity.this.showDialog(1);
                            }
                        }

                    });

            case 1:
                AlertDialog termsDialog = PrinterHelper.createDialogFromResIds(
                    this,
                    R.string.COM_1338,
                    R.string.MSG_474,
                    R.string.COM_1178,
                    -1,
                    new TaskBase() {
                        @Override
                        public void prepare() {
                            RemoteFileConverterActivity.this.finish();
                        }

                        @Override
                        public void execute() {
                            android.content.SharedPreferences pref;
                            pref = RemoteFileConverterActivity.this
                                .getSharedPreferences(
                                "docconvert",
                                Context.MODE_PRIVATE);
                            // commit writes the flag synchronously before conversion starts, so
                            // dialog 0 later skips the terms.
                            pref.edit()
                                .putBoolean("docconvert.accepted.v230", true)
                                .commit();
                            if (!startConversion(RemoteFileConverterActivity.this, RemoteFileConverterActivity.this.documentUri)) {
                                RemoteFileConverterActivity.this
                                    .showMessage(0, RemoteFileConverterActivity.this
                                        .getString(R.string.MSG_227));
                            }

                        }

                    });
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The custom view replaces the dialog's content; its message is formatted with the
                // same COM_1179 string as dialog 0.
                v[0] = inflater.inflate(R.layout.dialog_view_conversion_terms, null);
                ((TextView) v[0].findViewById(R.id.message)).setText(String.format(this.getString(R.string.MSG_560), this.getString(R.string.COM_1179)));

                ImageUtil.bindListItem(((LinearLayout) v[0].findViewById(R.id.eula)), -1, R.drawable.ic_settings_comment, R.string.COM_1154, new View.OnClickListener() {
                    public void onClick(View view) {
                        // Dialog 1 is dismissed before 2 or 3 opens; their buttons show 1 again,
                        // so the user returns to the terms.
                        RemoteFileConverterActivity.this.dismissDialog(1);
                        RemoteFileConverterActivity.this.showDialog(2);
                    }
                });
                ImageUtil.bindListItem(((LinearLayout) v[0].findViewById(R.id.privacy)), -1, R.drawable.ic_settings_comment, R.string.COM_1263, new View.OnClickListener() {
                    public void onClick(View view) {
                        RemoteFileConverterActivity.this.dismissDialog(1);
                        RemoteFileConverterActivity.this.showDialog(3);
                    }
                });
                termsDialog.setView(v[0], 0, 0, 0, 0);
                return termsDialog;
            case 2:
                // The second argument picks the text: 0 for the row opened as dialog 2 and 1 for
                // the row opened as dialog 3.
                return PrinterHelper.createTermsDialog(this, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RemoteFileConverterActivity.this.showDialog(1);
                    }
                });
            case 3:
                return PrinterHelper.createTermsDialog(this, 1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RemoteFileConverterActivity.this.showDialog(1);
                    }
                });
            case 4:
                // The no-printer message for the non-setup flow; any dismissal, not only a button
                // press, finishes the activity.
                dialog = PrinterHelper.createMessageDialog(this, null, this.getString(R.string.MSG_460));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        RemoteFileConverterActivity.this.finish();
                    }
                });
                return dialog;
            case 5:
                // A single-button message whose button finishes the activity.
                return new AlertDialogBuilder(this).setMessage(R.string.MSG_378)
                    .setPositiveButton(R.string.COM_1364, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            RemoteFileConverterActivity.this.finish();
                        }
                    })
                    .create();
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        (new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (RemoteFileConverterActivity.this.conversionState != null) {
                    // When startedActivity is set, only the converted document is deleted;
                    // otherwise the whole conversion is cancelled.
                    if (RemoteFileConverterActivity.this.startedActivity) {
                        if (RemoteFileConverterActivity.this.conversionState.converter != null) {
                            RemoteFileConverterActivity.this.conversionState.converter.deleteDocument();
                        }
                    } else {
                        // The cancelled flag is set before timer, callback and converter are
                        // stopped.
                        RemoteFileConverterActivity.this.conversionState.cancelled = true;

                        if (RemoteFileConverterActivity.this.conversionState.timer != null) {
                            RemoteFileConverterActivity.this.conversionState.timer.cancel();
                            RemoteFileConverterActivity.this.conversionState.timer = null;
                        }
                        if (RemoteFileConverterActivity.this.conversionState.converter != null) {
                            ConversionState.ConversionCallback callback = RemoteFileConverterActivity.this.conversionState.callback;
                            if (callback != null) {
                                callback.cancel();
                                RemoteFileConverterActivity.this.conversionState.callback = null;
                            }

                            // The upload is cancelled only in phase 0.
                            if (RemoteFileConverterActivity.this.conversionState.phase == 0) {
                                RemoteFileConverterActivity.this.conversionState.converter.cancelUpload();
                            }

                            // Downloads are numbered from 1 to downloadCount inclusive: a count of
                            // 3 cancels 1, 2 and 3, and a count of 0 cancels none.
                            int i = 1;
                            while (i <= RemoteFileConverterActivity.this.conversionState.downloadCount) {
                                RemoteFileConverterActivity.this.conversionState.converter.cancelDownload(i);
                                ++i;
                            }
                            RemoteFileConverterActivity.this.conversionState.converter.terminate();
                        }
                    }

                    // Dropped after teardown.
                    RemoteFileConverterActivity.this.conversionState = null;
                }
                // Releases the network binding under this tag whether or not any conversion state
                // existed.
                NetworkBinder.releaseDefault("document_conversion_via_internet");
            }
        })).start();
        // The activity's own timer is stopped on the main thread before super.onDestroy runs.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses dialogs before pausing the shared converter session; onResume undoes both.
        this.lifecycleHelper.dismissAll();
        ConverterSession.getInstance(this.getApplicationContext())
            .pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls ImageUtil's resume hook before redisplaying dialogs and resuming the session.
        ImageUtil.onActivityResume(this);
        this.lifecycleHelper.redisplay();
        ConverterSession.getInstance(this.getApplicationContext())
            .resume();
    }
}
