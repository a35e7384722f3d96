/*
 * Runs the scan start screen for the currently chosen printer. Each onResume reloads the printer
 * from PrinterManager and rebuilds the screen from it: the start button, the scan-settings list,
 * the reset row and the "not supported" panel. A start tap goes through startScan, which checks
 * Wi-Fi and, for Wi-Fi Direct, location permission and connection, before launchFunction opens the
 * printer's function activity. In setup flow, the incoming intent's action or MIME type chooses a
 * scan format that is written to the printer. The function activity's result is passed back to the
 * caller, and the screen finishes on the next resume. On Android Q and later, each resume also
 * checks the saved document-tree folder by creating and deleting a probe file.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.device.printer.PrinterDevice;
import app.util.EventLogger;

import printer.PrinterSettings;

import printer.device.DeviceInfo;
import printer.device.SettingEntry;

import app.menu.ScanParams;

import app.di2.RepositoryComponent;

import app.printer.model.EventNames;

import app.ui.listener.ScannerStartClickListener;
import app.ui.listener.ScannerItemClickListener;
import app.ui.listener.ScannerResetClickListener;
import app.ui.listener.ScannerFolderPickObserver;
import app.ui.listener.ScannerDirectoryObserver;

import app.ui.dialog.DialogStateViewModel;

import app.print.image.ImageUtil;
import app.print.image.LabelListAdapter;

import app.notice.SettingsStore;
import app.notice.ExclusiveFlag;
import app.notice.AnalyticsTracker;

import app.device.printer.PrinterManager;

import app.device.network.ConnectionTypeHelper;

import app.printer.dialog.AlertDialogBuilder;

import preferences.DirectoryForScanPreferences;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.DirectoryDeletedDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.SelectDirectoryDialogFragment;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class ScannerMainActivity extends ToolbarActivity {

    /**
     * Current printer, reloaded on every onResume and null when none is chosen; startScan and the
     * resume-time UI branch on its runtime subtype.
     */
    public DeviceInfo mPrinter;
    /**
     * Set only when the function activity returns RESULT_OK under request code 2; onResume then
     * calls finish().
     */
    public boolean mFinishOnResume = false;
    /**
     * True only after setupScanFormat matched a format from the intent; openSettings copies it
     * into ScanParams.fromIntent.
     */
    public boolean mScanFromIntent;
    /**
     * Its checked and event live data are observed from onCreate by the folder-pick and directory
     * observers, which receive this activity.
     */
    public DialogStateViewModel scanViewModel;

    /**
     * Opens the printer's settings screen for code 3, the same code passed to supports,
     * getSettings and getFunctionClass, reusing the current intent's extras.
     */
    public static void openSettings(ScannerMainActivity parent) {

        Class<?> settingsActivity = parent.mPrinter.getSettingClass(3);
        Intent startIntent = ((ToolbarActivity) parent).copyIntentParams(parent.getIntent());
        startIntent.setClass(parent, settingsActivity);
        if (((ToolbarActivity) parent).inSetupFlow) {
            ScanParams params;
            // An existing ScanParams in the copied extras is reused so its other fields carry
            // over; a default one is made only when absent or of another type.
            Parcelable obj = startIntent.getParcelableExtra("params.SCAN");
            if (obj instanceof ScanParams) {
                params = (ScanParams) obj;
            } else {
                params = new ScanParams();
            }
            params.fromIntent = parent.mScanFromIntent;

            startIntent.putExtra("params.SCAN", params);
        }
        ((ToolbarActivity) parent).startActivity(startIntent);
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        // 5500 is the code startScan passes to ensureLocationPermission; a null permissions array
        // counts as granted and retries startScan, anything else shows the denied dialog.
        switch(requestCode) {
            case 5500:
                if (permissions == null) {
                    startScan();
                } else {
                    showPermissionDeniedDialog(true, false);
                }
                break;
        }
    }

    /**
     * Maps the launching intent to a scan format, for example ACTION_IMAGE_CAPTURE or "image/jpeg"
     * gives 0, "application/pdf" gives 1, and "text/plain" gives -1, which leaves the printer
     * untouched and clears mScanFromIntent.
     */
    public final void setupScanFormat(IjCsPrinterExtension printer, boolean justBound) {
        if (!inSetupFlow) {
            mScanFromIntent = false;
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        int format = -1;
        // The action is checked first, so a capture intent gets format 0 whatever its type.
        if (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            format = 0;
        } else {
            String type = intent.getType();
            if (type != null) {
                if (type.startsWith("image")) {
                    format = 0;
                } else if (type.equals("application/pdf") || type.equals("application/x-pdf")) {
                    format = 1;
                }
            }
        }

        if (format < 0) {
            mScanFromIntent = false;
            return;
        }

        printer.setScanFormat(format);
        // A freshly bound printer is applied through printerManager; otherwise the changed printer
        // is saved through networkComponents.
        if (justBound) {
            networkComponents.printerManager.applyExtension(printer);
        } else {
            networkComponents.save(printer);
        }
        mScanFromIntent = true;
    }

    public final void startScan() {
        // Stays 0 for printers that are not IjCsPrinterExtension, so they skip the Wi-Fi Direct
        // branch and launch directly.
        int connType = 0;

        if (mPrinter instanceof IjCsPrinterExtension) {
            // Without Wi-Fi the user is prompted and the scan stops; the scanStart campaign event
            // fires only when connected.
            if (!ConnectionTypeHelper.isWifiConnected(this)) {
                promptWifiConnection();
                return;
            } else {
                RepositoryComponent repositoryComponent = new RepositoryComponent(getApplication());
                repositoryComponent.createCampaignNotifier().triggerCampaign(EventNames.scanStart);
            }
        }

        // 接続タイプを確認
        if (mPrinter instanceof IjCsPrinterExtension) {
            connType = ((IjCsPrinterExtension) mPrinter).getConnectionType();
        }

        if (connType == PrinterDevice.CONNECTION_TYPE_WFD) {
            // A true return means permission is still being requested; onPermissionResult restarts
            // startScan after the answer.
            if (ensureLocationPermission(5500)) {
                return;
            }
            startWifiDirectResolve((IjCsPrinterExtension) mPrinter, new ProgressListener() {
                @Override
                public void onConnectResult(int result) {
                    // Any nonzero connect result ends the attempt without launching the scan
                    // screen.
                    if (result != 0) {
                        return;
                    }
                    launchFunction(mPrinter);
                }

                @Override
                public void onStart() {
                }
            }, true);
        } else {
            launchFunction(mPrinter);
        }
    }

    /**
     * Opens the printer's function activity for code 3, unless the exclusive flag is active, in
     * which case an in-use alert is shown instead.
     */
    public final void launchFunction(DeviceInfo printer) {
        Class<?> functionActivity;
        Intent intent;

        if (ExclusiveFlag.isActive()) {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.error_printer_in_use)
                    .setPositiveButton(R.string.ok_button, null)
                    .show();
            return;
        }
        functionActivity = printer.getFunctionClass(3);
        // A printer with no function class for this code gives no screen and no message.
        if (functionActivity == null) {
            return;
        }
        intent = copyIntentParams(getIntent());
        intent.setClass(this, functionActivity);
        // In setup flow, request code 2 makes onActivityResult relay the scan result to this
        // activity's caller.
        if (inSetupFlow) {
            startActivityForResult(intent, 2);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            // The caller receives the function activity's result code and data unchanged.
            setResult(resultCode, data);
            if (resultCode == Activity.RESULT_OK) { // defer finish until onResume
                mFinishOnResume = true;
            }
        } else if (requestCode == 4 || requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                DirectoryForScanPreferences prefs = new DirectoryForScanPreferences(ScannerMainActivity.this);
                prefs.setUri(treeUri.toString());
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else if (requestCode == 4) {
                finish();
            }
        } else if (requestCode == 6) {
            // Code 6 logs InfraGuideOK with value 1 only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                SettingsStore store = SettingsStore.getInstance();
                EventLogger.record(mPrinter, store, "InfraGuideOK", 1);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    public void onClickStart(View v) {
        startScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanner_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_title_scan);
        setSupportActionBar(toolbar);

        // With no printer the printer-not-found dialog is shown, but the rest of onCreate still
        // runs with a null mPrinter.
        mPrinter = new PrinterManager(this).getCurrentPrinter();
        if (mPrinter == null) {
            showDialog(1);
        }
        if (mPrinter instanceof IjCsPrinterExtension) {
            setupScanFormat((IjCsPrinterExtension) mPrinter, false);
        }
        // Cancelled is the default result, so leaving without a successful scan reports a cancel
        // to a setup-flow caller.
        setResult(RESULT_CANCELED);

        SettingsStore store = SettingsStore.getInstance();
        // ViewModelProvider returns the same instance across configuration changes, so the
        // observed dialog state survives rotation.
        scanViewModel = new ViewModelProvider(this).get(DialogStateViewModel.class);
        scanViewModel.checked.observe(this, new ScannerFolderPickObserver(this));
        scanViewModel.event.observe(this, new ScannerDirectoryObserver(this));

    }

    /**
     * Builds dialog 1 (no printer: search for one or quit) and dialog 2 (finish after OK); other
     * ids keep what the superclass returned.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 1:
                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.dlg_printer_notfound_title)
                        .setMessage(R.string.dlg_printer_notfound_message)
                        .setPositiveButton(R.string.btn_change_printer,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent;

                                        // Copying the intent params carries setup-flow extras over
                                        // to the printer search screen.
                                        intent = copyIntentParams(getIntent());
                                        intent.setClass(ScannerMainActivity.this,
                                                SearchPrinterActivity.class);
                                        startActivity(intent);
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(R.string.btn_quit,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .create();
                break;

            case 2:
                dialog = new AlertDialogBuilder(this)
                        .setTitle(2131820979)
                        .setMessage(R.string.msg_no_media)
                        .setPositiveButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .create();
                break;

            default:
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // セットアップフローの時のみ、メニューを表示しない
        if (inSetupFlow) {
            // Returning false leaves the options menu hidden.
            return false;
        }

        // Android Q以降の場合、メニューを変更する
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_scan_android_qplus, menu);
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_scan, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_select_directory:

                // DialogFragmentを作成して表示
                FragmentManager fm = getSupportFragmentManager();
                // The menu path passes false, while onResume passes true when no folder has been
                // saved yet.
                SelectDirectoryDialogFragment dialog = SelectDirectoryDialogFragment.newInstance(false);
                dialog.show(fm, "select_directory_dialog");

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("Scan");

        // finish() does not end this method, so the folder check and the UI rebuild below still
        // run.
        if (mFinishOnResume) {
            finish();
        }

        // 設定済みのディレクトリがどのディレクトリを示しているか確認
        // Android Q以降の場合、ダイアログを表示する
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            // 取得できなければ、ディレクトリ取得画面を表示
            String folder = getSharedPreferences("directory_for_scan", Activity.MODE_PRIVATE)
                    .getString("directory_for_scan.uri", null);
            // A null value means no folder URI has been saved, so the folder picker dialog is
            // shown.
            if (folder == null) {

                // DialogFragmentを作成して表示
                FragmentManager fm = getSupportFragmentManager();
                SelectDirectoryDialogFragment dialog = SelectDirectoryDialogFragment.newInstance(true);
                dialog.show(fm, "select_directory_dialog");
            } else {

                // ディレクトリにファイルを作成する
                //Document Tree Uriに対して、
                Uri uri = Uri.parse(folder);
                //DocumentFileを作成
                DocumentFile df = DocumentFile.fromTreeUri(this, uri);
                // Writing a throwaway file tests whether the saved folder still exists and is
                // writable; a null result marks it as gone.
                DocumentFile pickedFile = df.createFile("text/plain", "scan___temporary___file");
                boolean included = pickedFile == null;

                // ファイルを作成できない場合、選択ディレクトリが削除されているので通知
                if (pickedFile != null) {
                    // 削除
                    pickedFile.delete();
                }

                if (included) {
                    // DialogFragmentを作成して表示
                    FragmentManager fm = getSupportFragmentManager();
                    DirectoryDeletedDialogFragment dialog = new DirectoryDeletedDialogFragment();
                    dialog.show(fm, "directory_deleted_dialog");
                }
            }
        }

        // The printer is reloaded on each resume so a printer chosen on the search screen takes
        // effect here.
        mPrinter = new PrinterManager(this).getCurrentPrinter();
        if (inSetupFlow && (mPrinter instanceof IjCsPrinterExtension)) {
            setupScanFormat((IjCsPrinterExtension) mPrinter, false);
        }
        getString(R.string.no_connection_error);

        String name;
        if (mPrinter instanceof IjCsPrinterExtension) {
            name = ((IjCsPrinterExtension)mPrinter).getNickname();

            boolean le = ((IjCsPrinterExtension)mPrinter).isLeBonded();
        } else if (mPrinter instanceof PrinterSettings) {
            name = ((PrinterSettings)mPrinter).nickname;
        } else {
            name = null;
            if (mPrinter != null) {
                name = mPrinter.getModelName();
            }
        }

        // This flag gates the start button, the settings rows and the reset row; the unsupported
        // panel appears only for a non-null printer lacking support, so a null printer shows
        // neither.
        boolean scanner = mPrinter != null &&
                mPrinter.supports(3);
        View startButton = findViewById(R.id.startButton);
        if (scanner) {
            startButton.setEnabled(true);
        } else {
            startButton.setEnabled(false);
        }
        startButton.setOnClickListener(new ScannerStartClickListener(this));

        View unsupportedView = findViewById(R.id.scanner_notsupported_layout);
        unsupportedView.setVisibility(
                mPrinter != null && !mPrinter.supports(3)
                        ? View.VISIBLE : View.GONE);

        LabelListAdapter adapter = new LabelListAdapter(this, true);
        if (scanner) {
            // One row is added per setting entry as a name and value pair; a null list leaves the
            // list empty.
            List<SettingEntry> entries = mPrinter.getSettings(this,
                    3);
            if (entries != null) {
                for (SettingEntry entry : entries) {
                    adapter.addEntry(entry.name, entry.value);
                }
            }
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        // Clicks on setting rows and on the start button go to listener classes that receive this
        // activity.
        listView.setOnItemClickListener(new ScannerItemClickListener(this));

        LinearLayout listItem = (LinearLayout) findViewById(R.id.clearitem);
        // The reset row is bound with ScannerResetClickListener only when the printer supports
        // scanning, and is hidden otherwise.
        if (scanner) {
            listItem.setVisibility(View.VISIBLE);
            ImageUtil.bindListItem(listItem, 2131231012, R.drawable.ic_clear, R.string.reset,
                    new ScannerResetClickListener(this));
        } else {
            listItem.setVisibility(View.GONE);
        }
    }
}
