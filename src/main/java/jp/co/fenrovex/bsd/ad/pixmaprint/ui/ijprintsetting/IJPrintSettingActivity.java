/*
 * Lets the user review and change the settings of an inkjet print job, then starts the printing
 * screen. onCreate picks the printer and builds one option list per setting: SettingOption objects
 * when the printer is an IjCsPrinterExtension, ChoiceOption objects when it is an IjPrinter.
 * updateSettings reconciles those lists with what the printer still allows and renders them as
 * rows of the setting ListView. Tapping a row opens a managed dialog from onCreateDialog; its pick
 * stores the new index and calls updateSettings(true), which writes the values into the printer
 * through applyPrinterSettings and passes it to the inherited networkComponents. When called for a
 * result, the screen holds the ExclusiveFlag lock from onCreate until printing starts, it finishes
 * or it is destroyed, and its print button either prints at once or first runs
 * startCassetteSetting, whose progress dialog acts on the PrintExecutor status.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.cache.CacheSettings;
import preferences.PaperSettingManualPreferences;
import app.prefs.PrinterManagerHolder;
import app.velvanex.CopySettingsReader;
import app.velvanex.DeviceInfoProvider;
import app.velvanex.PrintExtensionUpdater;
import app.velvanex.RepositoryHolder;
import holder.ProviderHolder;
import holder.SettingsHolder;
import app.print.context.ContextHolder;
import app.print.context.PrinterHelper;
import app.manual.presenter.ManualPresenter;
import app.domain.printsettings.PaperSettingsLoader;
import app.menu.ParcelableItem;
import app.menu.KeyedNetworkListener;
import app.menu.PrinterSettings;
import app.printsetting.actions.ConfirmFaceDialogObserver;
import app.printsetting.actions.ResetSettingAction;
import app.printsetting.actions.DisableSettingObserver;
import app.printsetting.actions.EnableSettingObserver;
import app.printsetting.actions.PrintSettingViewModel;
import app.printsetting.actions.ShowDialogAction;
import app.print.image.ImageUtil;
import app.print.image.LabelListAdapter;
import app.printer.core.PrintExecutor;
import app.printer.core.PrinterInfo;
import app.printer.core.PrinterRegistry;
import app.printer.dialog.AlertDialogBuilder;
import print.settings2.IjPrinter;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.gallery.bitmap.ImageItem;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class IJPrintSettingActivity extends ToolbarActivity {

    /**
     * Selects which half of the printer's getters and setters is used. PRINTTYPE_IMAGE picks the
     * Img methods and any other value picks the Doc methods, while applyPrinterSettings writes
     * only when the value is exactly one of these two.
     */
    private static final int PRINTTYPE_IMAGE = 0;
    private static final int PRINTTYPE_DOCUMENT = 1;

    /**
     * Ids for the managed dialogs built in onCreateDialog. Negative ids are status and error
     * dialogs; non-negative ids open a setting picker. onPrepareDialog drops most pickers from the
     * dialog cache, so each showDialog builds them again from the current lists.
     */
    private static final int DIALOG_PRINT_READING = -5;
    private static final int DIALOG_NOT_RUNNING = -4;
    private static final int DIALOG_ERROR_SELECT_PAPER = -3;
    private static final int DIALOG_ERROR_NO_PRINTER = -1;
    private static final int DIALOG_PAPERSIZE = 0;
    private static final int DIALOG_MEDIATYPE = 1;
    private static final int DIALOG_BORDER = 2;
    private static final int DIALOG_COLOR = 3;
    private static final int DIALOG_DUPLEX = 4;
    private static final int DIALOG_COPIES = 5;
    private static final int DIALOG_SELECT_PAPER_SIZE_BY_CASSETTE_INFO = 6;
    private static final int DIALOG_INPUTBIN = 7;
    private static final int DIALOG_IMAGECORRECTION = 8;
    private static final int DIALOG_SHARPNESS = 9;
    private static final int DIALOG_BORDERLESSEXTENSION = 10;
    private static final int DIALOG_SCALING = 11;

    /**
     * Upper bound of the copies dialog, which lists the counts 1 to MAX_COPY_NUM and maps row
     * index i to i + 1 copies.
     */
    private static final int MAX_COPY_NUM = 100;

    /**
     * Bundle keys under which onSaveInstanceState stores the three trimming flags. onCreate reads
     * them back after the intent values, so a restored instance overrides what the intent says.
     */
    private static final String KEY_HAS_TRIMMED = "IJPrintSettingActivity.KEY_HAS_TRIMMED";
    private static final String KEY_PAPER_SIZE_CHANGED = "IJPrintSettingActivity.KEY_PAPER_SIZE_CHANGED";
    private static final String KEY_BORDER_CHANGED = "IJPrintSettingActivity.KEY_BORDER_CHANGED";

    /**
     * The device being edited. Every picker writes into it, and applyPrinterSettings,
     * disableAutoSetting and the auto-setting toggle pass it on through networkComponents. When
     * onCreate finds no printer it stays null and onCreate ends early with the no-printer dialog.
     */
    public PrinterDevice printer;
    /**
     * Registry created in onCreate. getPrinter(true) is the copy that savePrinterSettings updates,
     * and the cassette handler compares getPrinter(false) with getPrinter(true) before a handover.
     */
    public PrinterRegistry printerHelper;

    /**
     * Option lists used while the printer is an IjCsPrinterExtension; each holds display strings,
     * a selected index and a value read through getValue. A null list writes 65535 in
     * applyPrinterSettings, shows "error" or no row in the list, and makes its dialog return null
     * so showDialog shows nothing.
     */
    public IjCsPrinterExtension.SettingOption paperSizeSetting = null;
    public IjCsPrinterExtension.SettingOption mediaSetting = null;
    public IjCsPrinterExtension.SettingOption borderSetting = null;
    public IjCsPrinterExtension.SettingOption colorSetting = null;
    public IjCsPrinterExtension.SettingOption duplexSetting = null;
    public IjCsPrinterExtension.SettingOption imageCorrectionSetting = null;
    public IjCsPrinterExtension.SettingOption sharpnessSetting = null;
    public IjCsPrinterExtension.SettingOption borderlessSetting = null;
    public IjCsPrinterExtension.SettingOption scalingSetting = null;
    /**
     * Option lists used while the printer is an IjPrinter, read through lookupCode with the image
     * flag. A null list is handled as for the SettingOption fields above.
     */
    public IjPrinter.ChoiceOption paperSizeChoice = null;
    public IjPrinter.ChoiceOption borderChoice = null;
    public IjPrinter.ChoiceOption colorChoice = null;
    public IjPrinter.ChoiceOption inputBinChoice = null;

    /**
     * Created anew by each startCassetteSetting. The progress dialog's cancel and dismiss
     * listeners and onPause all read this field, so after a restart they act on the newest job.
     */
    public PrintExecutor printJob = null;
    public int printType;
    /**
     * Copied from the inherited optionEnabled. When true, the screen takes the ExclusiveFlag lock,
     * enables the print button and cassette help, and hides the options menu. It also passes the
     * printer to printerManager.applyExtension instead of prepareHandover on the
     * IjCsPrinterExtension path.
     */
    public boolean isCalledForResult;
    /**
     * When non-null, startCassetteSetting reuses this PrinterInfo and its autoSetting; when null,
     * a default one is built. onCreate sets it to null before the check at its end.
     */
    public PrinterInfo savedState;
    /**
     * True only while this screen holds ExclusiveFlag. Each release path clears it right after
     * ExclusiveFlag.release(), so startPrinting, finishWithResult and onDestroy together release
     * the lock at most once.
     */
    public boolean isLockAcquired = false;

    public TextView copiesText;
    public ListView settingList;
    public ToggleRow autoSettingRow;

    /**
     * The document's own paper size, taken from the print parameters' mask. savePrinterSettings
     * compares it with the registry copy's document paper size to set DocSameSize, and
     * updateSettings compares it with the picked paper size value.
     */
    public int docPaperSize;
    /**
     * When true, startCassetteSetting passes false as the flag argument of startPrint.
     */
    public boolean isPaperLocked = false;
    /**
     * hasTrimmed says the images arrive trimmed; paperSizeChanged and borderChanged record that
     * the user has since changed the paper size or the border. Together they decide whether a
     * picker asks for confirmation first and whether startPrinting drops the trimming.
     */
    public boolean hasTrimmed = false;
    public boolean paperSizeChanged = false;
    public boolean borderChanged = false;
    public List<ImageItem> printItems = null;
    /**
     * One-shot markers set by the scaling and paper size pickers. The next updateSettings reads
     * them to choose which side of a DocSameSize conflict to change, then resets both.
     */
    public boolean scalingChanged;
    public boolean cassetteChanged;

    /**
     * Built in onCreate and handed to IJPrintSettingDialogFragment when the cassette information
     * dialog is requested.
     */
    public PaperSettingsLoader cassetteInfo;
    public PrintSettingViewModel viewModel;
    public ManualPresenter presenter;
    /**
     * The PrinterInfo auto-setting method of the last startCassetteSetting. It is forwarded to the
     * cassette dialog fragment as "args_auto_setting_method".
     */
    public int autoSettingMethod;

    /**
     * Set by the first finishWithResult so that later calls, and the connection check in onResume,
     * do nothing.
     */
    public boolean isFinished = false;

    /**
     * Marks the result as RESULT_OK with the trimming-clear flag set. It is called from the paper
     * size, border and input bin pickers and when the auto-setting toggle is cleared. A later
     * setResult, such as the one in onActivityResult or in the error paths, replaces it.
     */
    public static void setResultClearTrimming(IJPrintSettingActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Writes the current settings back to the printer held by the registry.
     *
     * @param save whether the function settings are also stored in the preferences
     */
    public static void savePrinterSettings(IJPrintSettingActivity activity, boolean save) {
        // With no edited printer there is nothing to copy. The registry copy must also exist,
        // since that is the object updated below.
        if (activity.printer == null) {
            return;
        }
        IjCsPrinterExtension currentDevice = (IjCsPrinterExtension) activity.printerHelper.getPrinter(true);
        if (currentDevice == null) {
            return;
        }
        try {
            // DocSameSize on the registry copy becomes 1 when its document paper size equals
            // docPaperSize and 0 otherwise. For example, docPaperSize 4 against a stored size 4
            // gives 1, and against 5 gives 0.
            if (currentDevice.getDocPrintPaperSize() == activity.docPaperSize) {
                currentDevice.setDocSameSize(1);
            } else {
                currentDevice.setDocSameSize(0);
            }
            // When the media value for the current print type is 35, every print item is flagged
            // specialMedia; items are never reset to false here. The block runs inside a try, so
            // any exception from the registry copy or the item list ends it silently.
            if (activity.printType == PRINTTYPE_IMAGE && currentDevice.getImgPrintMedia() == 35) {
                for (int i = 0; i < activity.printItems.size(); i++) {
                    activity.printItems.get(i).specialMedia = true;
                }
            } else if (activity.printType != PRINTTYPE_IMAGE && currentDevice.getDocPrintMedia() == 35) {
                for (int i = 0; i < activity.printItems.size(); i++) {
                    activity.printItems.get(i).specialMedia = true;
                }
            }
        } catch (Exception e) {
            // errors are ignored here
        }
        // Only an IjCsPrinterExtension edited printer is passed to applyExtension. Its copy count
        // for the current print type is then copied onto the registry copy. With save set, the
        // registry copy's function settings go to the "printerv4_tmp" preferences; the progress
        // dialog passes true only on status 1.
        if (activity.printer instanceof IjCsPrinterExtension) {
            activity.networkComponents.printerManager.applyExtension(activity.printer);
            if (activity.printType == PRINTTYPE_IMAGE) {
                currentDevice.setImgPrintCopies(activity.printer.getImgPrintCopies());
            } else {
                currentDevice.setDocPrintCopies(activity.printer.getDocPrintCopies());
            }
            if (save) {
                currentDevice.saveFunctionSettings(
                        activity.printerHelper.context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));
            }
        }
    }

    public static void startPrinting(IJPrintSettingActivity activity) {
        // Releases the lock before the printing screen starts and clears isLockAcquired, so
        // finishWithResult and onDestroy do not release it a second time.
        if (activity.isLockAcquired) {
            ExclusiveFlag.release();
            activity.isLockAcquired = false;
        }

        // The printing intent starts from the inherited copyIntentParams of this screen's intent.
        // The printing screen gets the same extras, with "params.PRINT" replaced by parameters
        // carrying the current item list.
        Intent printIntent = activity.copyIntentParams(activity.getIntent());
        printIntent.setClass(activity, IJPrintingActivity.class);

        ParcelableItem printParams = activity.getPrintParams(printIntent);
        // Trimming is dropped only when images were trimmed and the paper size or the border was
        // changed afterwards. An input bin change alone keeps it.
        if (activity.hasTrimmed && (activity.paperSizeChanged || activity.borderChanged)) {
            // Trimming is cleared on the item objects themselves, the same list held in printItems
            // and sent below.
            for (ImageItem item : activity.printItems) {
                item.setTrimmed(false);
                item.trimmingInfo = null;
            }
        }
        printParams.items = activity.printItems;
        printIntent.putExtra("params.PRINT", printParams);
        // Request code 1; onActivityResult relays the printing screen's result to this screen's
        // caller.
        activity.startActivityForResult(printIntent, 1);
    }

    /**
     * Static forwarders to updateSettings and disableAutoSetting for code outside this class.
     */
    public static void refreshSettings(IJPrintSettingActivity activity, boolean t) {
        activity.updateSettings(t);
    }

    public static void resetAutoSettingFromActivity(IJPrintSettingActivity activity) {
        activity.disableAutoSetting();
    }

    /**
     * The scaling choices ("list_pscaling"); an entry's index is its DocSameSize value.
     */
    public static IjCsPrinterExtension.SettingOption createPrinterExtensionInfo(IJPrintSettingActivity activity) {
        // The list is built anew on every call from string array type 8, each id equal to its
        // index. This lets updateSettings read the label for one DocSameSize value, change the
        // value, and build again to read the new label. For example, getDocSameSize() 1 gives
        // selected 1.
        IjCsPrinterExtension.SettingOption option = new IjCsPrinterExtension.SettingOption(8);
        String[] labels = ImageUtil.getStringArrayForType(activity, 8);
        for (int i = 0; i < labels.length; i++) {
            option.options.add(labels[i]);
            option.ids.add(i);
        }
        if (activity.printer instanceof IjCsPrinterExtension) {
            option.selected = ((IjCsPrinterExtension) activity.printer).getDocSameSize();
        }
        return option;
    }

    /**
     * The scaling row is offered for a document that brings its own paper size.
     */
    public final boolean requiresPaperSizeSetup(Intent intent) {
        // True only for a non-image job whose mask is not 65535. For example, an image job, or a
        // document with mask 65535, gets no scaling row.
        return printType != PRINTTYPE_IMAGE && getPrintParams(intent).mask != 65535;
    }

    /**
     * Asks a yes or no question with message resId; the positive action is a ShowDialogAction
     * built with dialogId.
     */
    public static void showConfirmDialog(IJPrintSettingActivity activity, int dialogId, int resId) {
        PrinterHelper.createYesNoDialog(
                activity,
                null,
                activity.getString(resId),
                new ShowDialogAction(activity, dialogId)).show();
    }

    /**
     * The first call releases the lock if held, shows a toast when success is true and calls
     * super.finish(); every later call returns at once. It sets no result, so whatever setResult
     * ran last is what the caller receives.
     */
    public void finishWithResult(boolean success) {
        if (isFinished) {
            return;
        }
        isFinished = true;

        if (isLockAcquired) {
            ExclusiveFlag.release();
            isLockAcquired = false;
        }

        if (success) {
            ImageUtil.showToast(getApplicationContext(), 2131820868);
        }

        super.finish();
    }

    /**
     * Reads the paper settings from the printer cassette.
     */
    public final void startCassetteSetting() {
        // Replacing printJob here means the progress dialog's cancel and dismiss listeners read
        // the status of this run.
        printJob = new PrintExecutor();
        PrinterInfo info = savedState;
        if (info == null) {
            // Without a saved PrinterInfo, the method is 2 for image jobs and 3 for documents, and
            // the other three fields start at 65535.
            int method = (printType == PRINTTYPE_IMAGE) ? 2 : 3;
            autoSettingMethod = method;
            info = new PrinterInfo(method, 65535, 65535, 65535);
        } else {
            autoSettingMethod = info.autoSetting;
        }
        // The Handler uses the looper of the calling thread. Message 1 shows the progress dialog,
        // 2 dismisses it and 3 syncs the registry printer; any other what throws
        // IllegalArgumentException.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showDialog(DIALOG_PRINT_READING);
                        break;
                    case 2:
                        try {
                            dismissDialog(DIALOG_PRINT_READING);
                        } catch (IllegalArgumentException e) {
                            // the dialog is not shown
                        }
                        break;
                    case 3: {
                        PrinterDevice newPrinter = printerHelper.getPrinter(false);
                        PrinterDevice checkPrinter = printerHelper.getPrinter(true);
                        // The handover runs only when both registry lookups are non-null and
                        // equal. The connected apparatus name read from getPrinter(true) is copied
                        // onto the getPrinter(false) object before that object is handed over.
                        if (newPrinter != null
                                && checkPrinter != null
                                && newPrinter.equals(checkPrinter)) {
                            newPrinter.setConnectedApparatusName(
                                    checkPrinter.getConnectedApparatusName());
                            networkComponents.prepareHandover(newPrinter);
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException();
                }
                return false;
            }
        });
        // The flag passed to startPrint is false when the paper is locked or the printer connects
        // through CONNECTION_TYPE_WFD, and true otherwise. For example, isPaperLocked false over
        // any other connection type gives true.
        try {
            // The cast assumes the printer is an IjCsPrinterExtension. A failure to start shows
            // the no-printer error.
            printJob.startPrint(this,
                    info,
                    (IjCsPrinterExtension) printer,
                    handler,
                    !(isPaperLocked || printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD),
                    KeyedNetworkListener.getInstance("get_cassette_setting"));
        } catch (Exception e) {
            showDialog(DIALOG_ERROR_NO_PRINTER);
        }
    }

    /**
     * 設定表示処理
     *
     * @param isApplySetting 余白やサイズなどの印刷設定を反映するかどうか
     */
    public final void updateSettings(boolean isApplySetting) {
        // With isApplySetting, the latest pick is written into the printer before the
        // reconciliation below queries it. It is written again at the end when anything changed.
        if (isApplySetting) {
            applyPrinterSettings();
        }
        // updated decides the second applyPrinterSettings. errorMessage collects one "before,
        // after" line per adjusted setting and is shown as a single toast.
        boolean updated = false;
        String errorMessage = "";

        // Runs only when the scaling row exists, DocSameSize is 1 and the picked paper size
        // differs from docPaperSize. After a paper size pick, DocSameSize drops to 0 and the toast
        // names the scaling labels before and after. After a scaling pick, the paper size list is
        // rebuilt with docPaperSize selected and written to the printer. For example, docPaperSize
        // 4 with a newly picked paper size value 6 sets DocSameSize to 0.
        if (scalingSetting != null && printer instanceof IjCsPrinterExtension
                && ((IjCsPrinterExtension) printer).getDocSameSize() == 1) {
            IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) printer;
            if (paperSizeSetting.getValue(this) != docPaperSize) {
                if (cassetteChanged) {
                    String prev = createPrinterExtensionInfo(this).options.get(csPrinter.getDocSameSize());
                    csPrinter.setDocSameSize(0);
                    errorMessage += getString(2131820946) + "\n";
                    String next = createPrinterExtensionInfo(this).options.get(csPrinter.getDocSameSize());
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                } else if (scalingChanged) {
                    String prev = paperSizeSetting.options.get(paperSizeSetting.selected);
                    paperSizeSetting = csPrinter.getAvailablePrintSettings(this, 0, (printType == PRINTTYPE_IMAGE),
                            docPaperSize);
                    csPrinter.setDocPrintPaperSize(docPaperSize);
                    String next = paperSizeSetting.options.get(paperSizeSetting.selected);
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                }
                // The conflict counts as an update even when neither marker was set and nothing
                // was changed.
                updated = true;
            }
        }
        // Both markers are cleared on every call, so a pick influences only the next
        // updateSettings.
        cassetteChanged = false;
        scalingChanged = false;

        // a setting that is no longer available stops the check and skips the notice
        checkSettings:
        {
            // The input bin list is rebuilt with the current code as the wanted selection. The
            // printer's input bin is written only when the selected label changed.
            if (inputBinChoice != null && printer instanceof IjPrinter) {
                String prev = inputBinChoice.options.get(inputBinChoice.selected);
                // The code comes from lookupCode with true for image jobs and false for documents,
                // the same split used by every ChoiceOption read in this class.
                int inputBin = (printType == PRINTTYPE_IMAGE) ? inputBinChoice.lookupCode(this, true)
                        : inputBinChoice.lookupCode(this, false);
                IjPrinter choice = (IjPrinter) printer;
                IjPrinter.ChoiceOption nextInputBin = choice.buildChoicesWithSelection(this,
                        9, (printType == PRINTTYPE_IMAGE), inputBin, false);
                if (nextInputBin == null) {
                    break checkSettings;
                }
                String next = nextInputBin.options.get(nextInputBin.selected);
                if (!prev.equals(next)) {
                    if (!errorMessage.equals("")) {
                        errorMessage += "\n";
                    }
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                    if (printType == PRINTTYPE_IMAGE) {
                        printer.setImgPrintInputBin(nextInputBin.lookupCode(this, true));
                    } else {
                        printer.setDocPrintInputBin(nextInputBin.lookupCode(this, false));
                    }
                }
                // Here and in the checks below, updated follows option object equality, so a list
                // that changed without changing its label still counts as an update.
                updated |= !inputBinChoice.equals(nextInputBin);
                inputBinChoice = nextInputBin;
            }

            // Writes the printer's border only when the rebuilt list differs from the old one. It
            // then rebuilds the borderless extension list after every border check, and this
            // branch sets updated unconditionally.
            if (borderSetting != null && printer instanceof IjCsPrinterExtension) {
                String prev = borderSetting.options.get(borderSetting.selected);
                int border = borderSetting.getValue(this);
                IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) printer;
                IjCsPrinterExtension.SettingOption nextBorder =
                        csPrinter.getAvailablePrintSettings(this, 2, (printType == PRINTTYPE_IMAGE), border);
                if (nextBorder == null) {
                    break checkSettings;
                }
                String next = nextBorder.options.get(nextBorder.selected);
                if (!prev.equals(next)) {
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                }

                if (!borderSetting.equals(nextBorder)) {
                    if (printType == PRINTTYPE_IMAGE) {
                        ((IjCsPrinterExtension) printer).setImgPrintBorder(nextBorder.getValue(this));
                    } else {
                        ((IjCsPrinterExtension) printer).setDocPrintBorder(nextBorder.getValue(this));
                    }
                }
                borderSetting = nextBorder;
                int extension;
                // With no previous borderless extension list, the rebuild asks for value 3;
                // otherwise it keeps the current value.
                if (borderlessSetting == null) {
                    extension = 3;
                } else {
                    extension = borderlessSetting.getValue(this);
                }

                borderlessSetting =
                        ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                                14,
                                (printType == PRINTTYPE_IMAGE),
                                extension
                        );
                updated = true;
            }

            // Image correction adds a heading line from its own label before the usual "before,
            // after" line when its label changes. Unlike input bin and border, it writes nothing
            // to the printer here, leaving that to applyPrinterSettings.
            if (imageCorrectionSetting != null && printer instanceof IjCsPrinterExtension) {
                String prev = imageCorrectionSetting.options.get(imageCorrectionSetting.selected);
                int correction = imageCorrectionSetting.getValue(this);
                IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) printer;
                IjCsPrinterExtension.SettingOption nextCorrection =
                        csPrinter.getAvailablePrintSettings(this, 11, (printType == PRINTTYPE_IMAGE), correction);
                if (nextCorrection == null) {
                    break checkSettings;
                }
                String next = nextCorrection.options.get(nextCorrection.selected);
                if (!prev.equals(next)) {
                    errorMessage += getString(2131821182) + "\n";
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                }

                updated |= !imageCorrectionSetting.equals(nextCorrection);
                imageCorrectionSetting = nextCorrection;
            }

            // The IjPrinter border list is rebuilt from its current code and only replaced here,
            // not written to the printer.
            if (borderChoice != null && printer instanceof IjPrinter) {
                String prev = borderChoice.options.get(borderChoice.selected);
                int border = (printType == PRINTTYPE_IMAGE) ? borderChoice.lookupCode(this, true)
                        : borderChoice.lookupCode(this, false);
                IjPrinter choice = (IjPrinter) printer;
                IjPrinter.ChoiceOption nextBorder = choice.buildChoicesWithSelection(this,
                        2, (printType == PRINTTYPE_IMAGE), border, false);
                if (nextBorder == null) {
                    break checkSettings;
                }
                String next = nextBorder.options.get(nextBorder.selected);
                if (!prev.equals(next)) {
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                }
                updated |= !borderChoice.equals(nextBorder);
                borderChoice = nextBorder;
            }

            // Color and duplex follow the same pattern and add a blank line before their message
            // when one is already present.
            if (colorSetting != null && printer instanceof IjCsPrinterExtension) {
                String prev = colorSetting.options.get(colorSetting.selected);
                int color = colorSetting.getValue(this);
                IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) printer;
                IjCsPrinterExtension.SettingOption nextColor =
                        csPrinter.getAvailablePrintSettings(this, 3, (printType == PRINTTYPE_IMAGE), color);
                if (nextColor == null) {
                    break checkSettings;
                }
                String next = nextColor.options.get(nextColor.selected);
                if (!prev.equals(next)) {
                    if (!errorMessage.equals("")) {
                        errorMessage += "\n";
                    }
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                }

                updated |= !colorSetting.equals(nextColor);
                colorSetting = nextColor;
            }

            if (duplexSetting != null && printer instanceof IjCsPrinterExtension) {
                String prev = duplexSetting.options.get(duplexSetting.selected);
                int duplex = duplexSetting.getValue(this);
                IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) printer;
                IjCsPrinterExtension.SettingOption nextDouble =
                        csPrinter.getAvailablePrintSettings(this, 4, (printType == PRINTTYPE_IMAGE), duplex);
                if (nextDouble == null) {
                    break checkSettings;
                }

                String next = nextDouble.options.get(nextDouble.selected);
                if (!prev.equals(next)) {
                    if (!errorMessage.equals("")) {
                        errorMessage += "\n";
                    }
                    errorMessage += String.format(getString(2131821169), prev, next) + "\n";
                }

                updated |= !duplexSetting.equals(nextDouble);
                duplexSetting = nextDouble;
            }

            // Any message forces updated and is shown through showToastOnMainThread.
            if (!errorMessage.equals("")) {
                ImageUtil.showToastOnMainThread(getApplicationContext(), errorMessage);
                updated = true;
            }
        }
        // Adjusted list selections reach the printer only through this write. Without
        // isApplySetting they stay in the lists.
        if (isApplySetting && updated) {
            applyPrinterSettings();
        }

        // The copy count text is refreshed on every call, which is how a copies pick becomes
        // visible.
        copiesText.setText(getString(2131821170,
                (printType == PRINTTYPE_IMAGE) ? printer.getImgPrintCopies()
                        : printer.getDocPrintCopies()));

        BitmapFactory.decodeResource(getResources(), 2131231035);
        // Rows are rebuilt into a new adapter on every call. Row labels double as keys: the item
        // click listener compares a row's label with the same string ids, so a label change here
        // needs the same change there.
        LabelListAdapter adapter = new LabelListAdapter(this, false);
        String params;
        if (printType == PRINTTYPE_IMAGE) {
            if (printer instanceof IjCsPrinterExtension) {
                params = paperSizeSetting == null
                        ? "error" : paperSizeSetting.getSelectedOption();
                adapter.addEntry(getString(2131821185), params);
                params = mediaSetting == null
                        ? "error" : mediaSetting.getSelectedOption();
                adapter.addEntry(getString(2131821186), params);
                params = borderSetting == null
                        ? "error" : borderSetting.getSelectedOption();
                adapter.addEntry(getString(2131821187), params);
                // Optional rows are left out when their list is null or its value is 65535.
                // Required rows show "error" for a null list instead.
                if (borderlessSetting != null && borderlessSetting.getValue(this) != 65535) {
                    adapter.addEntry(getString(2131821183), borderlessSetting.getSelectedOption());
                }
                if (colorSetting != null && colorSetting.getValue(this) != 65535) {
                    adapter.addEntry(getString(2131821174), colorSetting.getSelectedOption());
                }
                if (imageCorrectionSetting != null && imageCorrectionSetting.getValue(this) != 65535) {
                    adapter.addEntry(getString(2131821182), imageCorrectionSetting.getSelectedOption());
                }
                if (sharpnessSetting != null && sharpnessSetting.getValue(this) != 65535) {
                    adapter.addEntry(getString(2131821184), sharpnessSetting.getSelectedOption());
                }
            } else if (printer instanceof IjPrinter) {
                params = inputBinChoice == null
                        ? "error" : inputBinChoice.getSelectedOption();
                adapter.addEntry(getString(2131821181), params);
                params = paperSizeChoice == null
                        ? "error" : paperSizeChoice.getSelectedOption();
                adapter.addEntry(getString(2131821178), params);
                params = borderChoice == null
                        ? "error" : borderChoice.getSelectedOption();
                adapter.addEntry(getString(2131821187), params);
                if (colorChoice != null && colorChoice.lookupCode(this, true) != 65535) {
                    adapter.addEntry(getString(2131821174), colorChoice.getSelectedOption());
                }
            }
        } else {
            // Document rows leave out border, borderless extension, image correction and
            // sharpness. The scaling row appears only when onCreate built scalingSetting, and its
            // label is read fresh for the printer's DocSameSize.
            if (printer instanceof IjCsPrinterExtension) {
                params = paperSizeSetting == null
                        ? "error" : paperSizeSetting.getSelectedOption();
                adapter.addEntry(getString(2131821185), params);
                if (scalingSetting != null) {
                    params = createPrinterExtensionInfo(this).options
                            .get(((IjCsPrinterExtension) printer).getDocSameSize());
                    adapter.addEntry(getString(2131820946), params);
                }
                params = mediaSetting == null
                        ? "error" : mediaSetting.getSelectedOption();
                adapter.addEntry(getString(2131821186), params);
                if (colorSetting != null && colorSetting.getValue(this) != 65535) {
                    adapter.addEntry(getString(2131821174), colorSetting.getSelectedOption());
                }
                if (duplexSetting != null && duplexSetting.getValue(this) != 65535) {
                    adapter.addEntry(getString(2131821175), duplexSetting.getSelectedOption());
                }
            } else if (printer instanceof IjPrinter) {
                params = inputBinChoice == null
                        ? "error" : inputBinChoice.getSelectedOption();
                adapter.addEntry(getString(2131821181), params);
                params = paperSizeChoice == null
                        ? "error" : paperSizeChoice.getSelectedOption();
                adapter.addEntry(getString(2131821178), params);
                if (colorChoice != null && colorChoice.lookupCode(this, false) != 65535) {
                    adapter.addEntry(getString(2131821174), colorChoice.getSelectedOption());
                }
            }
        }
        // Setting a new adapter drops the previous rows, so the list shows the state at the end of
        // this call.
        settingList.setAdapter(adapter);
    }

    /**
     * Copies the selected values into the printer and stores it.
     */
    public final void applyPrinterSettings() {
        // A null list writes 65535 for that setting. Image jobs write eight settings and document
        // jobs five. A called-for-result screen then passes the printer to
        // printerManager.applyExtension; otherwise it goes to prepareHandover.
        if (printer instanceof IjCsPrinterExtension) {
            if (printType == PRINTTYPE_IMAGE) {
                printer.setImgPrintPaperSize(paperSizeSetting == null ? 65535 : paperSizeSetting.getValue(this));
                printer.setImgPrintMedia(mediaSetting == null ? 65535 : mediaSetting.getValue(this));
                printer.setImgPrintBorder(borderSetting == null ? 65535 : borderSetting.getValue(this));
                printer.setImgPrintColor(colorSetting == null ? 65535 : colorSetting.getValue(this));
                printer.setImgPrintDuplex(duplexSetting == null ? 65535 : duplexSetting.getValue(this));
                printer.setImgImagecorrection(
                        imageCorrectionSetting == null ? 65535 : imageCorrectionSetting.getValue(this));
                printer.setImgSharpness(sharpnessSetting == null ? 65535 : sharpnessSetting.getValue(this));
                printer.setImgBorderlessextension(
                        borderlessSetting == null ? 65535 : borderlessSetting.getValue(this));
            } else if (printType == PRINTTYPE_DOCUMENT) {
                printer.setDocPrintPaperSize(paperSizeSetting == null ? 65535 : paperSizeSetting.getValue(this));
                printer.setDocPrintMedia(mediaSetting == null ? 65535 : mediaSetting.getValue(this));
                printer.setDocPrintBorder(borderSetting == null ? 65535 : borderSetting.getValue(this));
                printer.setDocPrintColor(colorSetting == null ? 65535 : colorSetting.getValue(this));
                printer.setDocPrintDuplex(duplexSetting == null ? 65535 : duplexSetting.getValue(this));
            }
            if (isCalledForResult) {
                networkComponents.printerManager.applyExtension(printer);
                return;
            }
            networkComponents.prepareHandover(printer);
            return;
        }
        // The IjPrinter path writes four settings and always uses prepareHandover, whatever
        // isCalledForResult is.
        if (printer instanceof IjPrinter) {
            if (printType == PRINTTYPE_IMAGE) {
                printer.setImgPrintPaperSize(paperSizeChoice == null ? 65535 : paperSizeChoice.lookupCode(this, true));
                printer.setImgPrintBorder(borderChoice == null ? 65535 : borderChoice.lookupCode(this, true));
                printer.setImgPrintColor(colorChoice == null ? 65535 : colorChoice.lookupCode(this, true));
                printer.setImgPrintInputBin(inputBinChoice == null ? 65535 : inputBinChoice.lookupCode(this, true));
            } else if (printType == PRINTTYPE_DOCUMENT) {
                printer.setDocPrintPaperSize(
                        paperSizeChoice == null ? 65535 : paperSizeChoice.lookupCode(this, false));
                printer.setDocPrintBorder(borderChoice == null ? 65535 : borderChoice.lookupCode(this, false));
                printer.setDocPrintColor(colorChoice == null ? 65535 : colorChoice.lookupCode(this, false));
                printer.setDocPrintInputBin(inputBinChoice == null ? 65535 : inputBinChoice.lookupCode(this, false));
            }
            networkComponents.prepareHandover(printer);
        }
    }

    /**
     * Stores auto-setting value 2 for the current print type. That is the value for which onCreate
     * starts with the toggle checked and the list hidden, and for which the print button reads the
     * cassette before printing. The printer is then passed on the same way as in
     * applyPrinterSettings, and the list is hidden and disabled.
     */
    public final void disableAutoSetting() {
        if (printType == PRINTTYPE_IMAGE) {
            printer.setImgPrintAutoSetting(2);
        } else {
            printer.setDocPrintAutoSetting(2);
        }
        if (isCalledForResult) {
            networkComponents.printerManager.applyExtension(printer);
        } else {
            networkComponents.prepareHandover(printer);
        }
        settingList.setVisibility(View.GONE);
        settingList.setEnabled(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back key event, down or up, finishes without a toast on the first one; isFinished
        // makes the second a no-op. Other keys go to the superclass.
        if (event == null) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Relays the printing screen's result and data to this screen's caller, adding
        // "printing.result" true on RESULT_OK. It then finishes through finish() rather than
        // finishWithResult, so isFinished is not set here.
        if (resultCode == Activity.RESULT_OK) {
            data.putExtra("printing.result", true);
        }

        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window to a 32-bit RGBA format once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the setting list for the new configuration without writing anything to the
        // printer.
        updateSettings(false);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        presenter = new ManualPresenter(new RepositoryHolder(new PaperSettingManualPreferences(this)),
                new CopySettingsReader(new CacheSettings()));
        CacheSettings.paperSettingChanged = false;
        cassetteInfo = new PaperSettingsLoader(
                new DeviceInfoProvider(
                        new ProviderHolder(printerHelper),
                        new SettingsHolder(new ContextHolder(this))
                ),
                new PrintExtensionUpdater(new PrinterManagerHolder(new PrinterManager(this)))
        );
        viewModel = new ViewModelProvider(this).get(PrintSettingViewModel.class);

        // printType and isCalledForResult come from the inherited setupMode and optionEnabled.
        printType = setupMode;

        isCalledForResult = optionEnabled;

        savedState = null;

        isLockAcquired = false;

        // Only a called-for-result screen takes the lock. If the lock is taken, the not-running
        // dialog is shown and onCreate stops before any view is set up; that dialog's button sets
        // RESULT_CANCELED and finishes.
        if (isCalledForResult) {
            if (!ExclusiveFlag.tryAcquire()) {
                showDialog(DIALOG_NOT_RUNNING);
                return;
            }
            isLockAcquired = true;
        }

        Intent intent = getIntent();
        ParcelableItem printParams = getPrintParams(intent);
        PrinterSettings printerSettings = getPrinterSettings(intent);
        // Values come from the intent first. A restored instance then overrides hasTrimmed and
        // brings back both change flags.
        docPaperSize = printParams.mask;
        launchParam = printerSettings.launchParam;
        isPaperLocked = printerSettings.paperLocked;
        hasTrimmed = printerSettings.hasTrimming;
        if (icicle != null) {
            hasTrimmed = icicle.getBoolean(KEY_HAS_TRIMMED, false);
            paperSizeChanged = icicle.getBoolean(KEY_PAPER_SIZE_CHANGED, false);
            borderChanged = icicle.getBoolean(KEY_BORDER_CHANGED, false);
        }
        printItems = printParams.items;
        // The print items are required; without them onCreate throws IllegalStateException.
        if (printItems == null) {
            throw new IllegalStateException();
        }

        printerHelper = new PrinterRegistry(this);
        // A called-for-result screen edits the registry printer from getPrinter(true); otherwise
        // it edits PrinterManager's current printer. With no printer, the no-printer dialog is
        // shown, and dismissing it finishes the screen.
        if (isCalledForResult) {
            printer = printerHelper.getPrinter(isCalledForResult);
        } else {
            printer = (PrinterDevice) new PrinterManager(this).getCurrentPrinter();
        }
        if (printer == null) {
            showDialog(DIALOG_ERROR_NO_PRINTER);
            return;
        }

        presenter = new ManualPresenter(new RepositoryHolder(new PaperSettingManualPreferences(this)),
                new CopySettingsReader(new CacheSettings()));
        CacheSettings.paperSettingChanged = false;
        cassetteInfo = new PaperSettingsLoader(
                new DeviceInfoProvider(
                        new ProviderHolder(printerHelper),
                        new SettingsHolder(new ContextHolder(this))
                ),
                new PrintExtensionUpdater(new PrinterManagerHolder(new PrinterManager(this)))
        );
        viewModel = new ViewModelProvider(this).get(PrintSettingViewModel.class);

        // Builds each SettingOption from the printer with the print type flag. The kind codes
        // passed here are the ones updateSettings passes when it rebuilds each list.
        if (printer instanceof IjCsPrinterExtension) {
            IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) printer;
            paperSizeSetting = csPrinter.getAvailablePrintSettings(this, 0, (printType == PRINTTYPE_IMAGE));
            mediaSetting = csPrinter.getAvailablePrintSettings(this, 1, (printType == PRINTTYPE_IMAGE));
            borderSetting = csPrinter.getAvailablePrintSettings(this, 2, (printType == PRINTTYPE_IMAGE));
            colorSetting = csPrinter.getAvailablePrintSettings(this, 3, (printType == PRINTTYPE_IMAGE));
            duplexSetting = csPrinter.getAvailablePrintSettings(this, 4, (printType == PRINTTYPE_IMAGE));
            imageCorrectionSetting = csPrinter.getAvailablePrintSettings(this, 11, (printType == PRINTTYPE_IMAGE));
            sharpnessSetting = csPrinter.getAvailablePrintSettings(this, 12, (printType == PRINTTYPE_IMAGE));
            borderlessSetting = csPrinter.getAvailablePrintSettings(this, 14, (printType == PRINTTYPE_IMAGE));

            // The scaling list exists only for documents with their own paper size. Without it the
            // scaling row is hidden and its dialog returns null.
            if (requiresPaperSizeSetup(intent)) {
                scalingSetting = createPrinterExtensionInfo(this);
            }
        } else if (printer instanceof IjPrinter) {
            // state 1 sets the last argument of the paper size build. That build is the only list
            // here given an explicit selection, 65535.
            boolean passwordProtected = printParams.state == 1;

            paperSizeChoice = ((IjPrinter) printer).buildChoicesWithSelection(
                    this, 0, (printType == PRINTTYPE_IMAGE), 65535, passwordProtected);

            borderChoice = ((IjPrinter) printer).buildChoices(
                    this, 2, (printType == PRINTTYPE_IMAGE));

            colorChoice = ((IjPrinter) printer).buildChoices(
                    this, 3, (printType == PRINTTYPE_IMAGE));

            inputBinChoice = ((IjPrinter) printer).buildChoices(
                    this, 9, (printType == PRINTTYPE_IMAGE));
        } else {
            showDialog(DIALOG_ERROR_NO_PRINTER);
            return;
        }

        // Each printer type gets its own layout.
        if (printer instanceof IjCsPrinterExtension) {
            setContentView(2131492911);
        } else if (printer instanceof IjPrinter) {
            setContentView(2131492910);
        }

        // ActionBar
        Toolbar toolBar = findViewById(2131297090);
        toolBar.setTitle(2131821179);
        setSupportActionBar(toolBar);

        // Start printing button
        LinearLayout autoSettingLayout = findViewById(2131296843);
        TextView goPrintingBtn = findViewById(2131296408);
        TextView helpCassette = findViewById(2131296767);
        // The print button prints at once when the auto-setting value is 1; any other value first
        // reads the cassette through startCassetteSetting, whose result decides whether printing
        // starts. Without isCalledForResult, the button is disabled and the auto-setting area and
        // cassette help are hidden.
        if (isCalledForResult) {
            autoSettingLayout.setVisibility(View.VISIBLE);
            goPrintingBtn.setEnabled(true);
            goPrintingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int autoSetting = (printType == PRINTTYPE_IMAGE) ? printer.getImgPrintAutoSetting()
                            : printer.getDocPrintAutoSetting();
                    if (autoSetting == 1) {
                        startPrinting(IJPrintSettingActivity.this);
                        return;
                    }
                    startCassetteSetting();
                }
            });

            helpCassette.setVisibility(View.VISIBLE);
        } else {
            autoSettingLayout.setVisibility(View.GONE);
            goPrintingBtn.setEnabled(false);
            helpCassette.setVisibility(View.GONE);
        }

        // Copies button
        LinearLayout copyBtn = findViewById(2131296643);
        // The copies row opens DIALOG_COPIES. Its label and current count are filled in here, and
        // updateSettings refreshes the count later.
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(DIALOG_COPIES);
            }
        });

        TextView messageView = copyBtn.findViewById(2131296723);
        messageView.setText(getString(2131821168));
        copiesText = copyBtn.findViewById(2131296987);
        copiesText.setText(getString(2131821170,
                (printType == PRINTTYPE_IMAGE) ? printer.getImgPrintCopies()
                        : printer.getDocPrintCopies()));

        // Setting list
        settingList = findViewById(2131296645);
        // Over-scroll is turned off and the list takes focus at creation.
        settingList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingList.requestFocus();
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A tapped row without a label view is ignored.
                TextView tv = view.findViewById(2131296723);
                if (null == tv) {
                    return;
                }

                // A trailing no-break space, if any, is removed so the label compares equal to the
                // string resource.
                String message = tv.getText().toString().replaceFirst("\\u00A0$", "");

                // Both paper size labels lead to the same dialog. With trimmed images and no
                // earlier paper size change, the user is asked first; once paperSizeChanged is
                // true, the dialog opens directly.
                if (message.equals(getString(2131821185))
                        || message.equals(getString(2131821178))) {
                    if (hasTrimmed && !paperSizeChanged) {
                        showConfirmDialog(IJPrintSettingActivity.this,
                                DIALOG_PAPERSIZE, 2131820739);
                        return;
                    }

                    showDialog(DIALOG_PAPERSIZE);
                } else if (message.equals(getString(2131821186))) {
                    showDialog(DIALOG_MEDIATYPE);
                } else if (message.equals(getString(2131821187))) {
                    // The border row asks under the same condition using borderChanged, so after
                    // the first border pick it opens directly.
                    if (hasTrimmed && !borderChanged) {
                        showConfirmDialog(IJPrintSettingActivity.this,
                                DIALOG_BORDER, 2131820739);
                        return;
                    }
                    showDialog(DIALOG_BORDER);
                } else if (message.equals(getString(2131821174))) {
                    showDialog(DIALOG_COLOR);
                } else if (message.equals(getString(2131821175))) {
                    showDialog(DIALOG_DUPLEX);
                } else if (message.equals(getString(2131821181))) {
                    // The input bin row asks while hasTrimmed is set and borderChanged is still
                    // false.
                    if (hasTrimmed && !borderChanged) {
                        showConfirmDialog(IJPrintSettingActivity.this,
                                DIALOG_INPUTBIN, 2131820739);
                        return;
                    }
                    showDialog(DIALOG_INPUTBIN);
                } else if (message.equals(getString(2131821182))) {
                    showDialog(DIALOG_IMAGECORRECTION);
                } else if (message.equals(getString(2131821184))) {
                    showDialog(DIALOG_SHARPNESS);
                } else if (message.equals(getString(2131821183))) {
                    showDialog(DIALOG_BORDERLESSEXTENSION);
                } else if (message.equals(getString(2131820946))) {
                    showDialog(DIALOG_SCALING);
                }
            }
        });

        // Auto setting button
        if (printer instanceof IjCsPrinterExtension) {
            int autoSetting = (printType == PRINTTYPE_IMAGE) ? printer.getImgPrintAutoSetting()
                    : printer.getDocPrintAutoSetting();
            int binTable = printer.getBinInfoSetTable();
            ToggleRow toggleRow = new ToggleRow(this, 2131296644, 2131821167, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ToggleRow flips checked before calling this listener, so checked is already
                    // the new state. Newly checked, trimmed images get a ResetSettingAction dialog
                    // first; otherwise disableAutoSetting runs now. Newly cleared, the
                    // auto-setting value becomes 1, the list is shown again and the result is
                    // marked to clear trimming.
                    if (autoSettingRow.checked) {
                        // A trimmed image asks before switching, through ResetSettingAction.
                        // Otherwise the switch happens at once.
                        if (hasTrimmed) {
                            PrinterHelper.createYesNoDialog(
                                    IJPrintSettingActivity.this,
                                    null,
                                    getString(2131820740),
                                    new ResetSettingAction(IJPrintSettingActivity.this)).show();
                        } else {
                            disableAutoSetting();
                        }
                    } else {
                        if (printType == PRINTTYPE_IMAGE) {
                            printer.setImgPrintAutoSetting(1);
                        } else {
                            printer.setDocPrintAutoSetting(1);
                        }
                        if (isCalledForResult) {
                            networkComponents.printerManager.applyExtension(printer);
                        } else {
                            networkComponents.prepareHandover(printer);
                        }
                        settingList.setVisibility(View.VISIBLE);
                        settingList.setEnabled(true);
                        setResultClearTrimming(IJPrintSettingActivity.this);
                    }
                    // CacheSettings.autoSettingOn follows the toggle state right after the click,
                    // including while the ResetSettingAction dialog is still open.
                    CacheSettings.autoSettingOn = autoSettingRow.checked;
                }
            });
            autoSettingRow = toggleRow;
            // The initial toggle state follows the stored value: 2 checks it and hides the list,
            // and anything else unchecks it and shows the list.
            if (autoSetting == 2) {
                toggleRow.setChecked(true);
                settingList.setVisibility(View.GONE);
                settingList.setEnabled(false);
            } else {
                toggleRow.setChecked(false);
                settingList.setVisibility(View.VISIBLE);
                settingList.setEnabled(true);
            }

            // The toggle row is visible only when the printer's bin info set table is 2.
            if (binTable == 2) {
                autoSettingRow.setRowEnabled(true);
            } else {
                autoSettingRow.setRowEnabled(false);
            }

            CacheSettings.autoSettingOn = autoSettingRow.checked;
        }

        // Apply setting to Setting List
        updateSettings(false);

        // A saved PrinterInfo starts a cassette read right away.
        if (savedState != null) {
            startCassetteSetting();
        }

        // The view model's start, cancel and selection events are observed with this screen's
        // lifecycle.
        viewModel.startEvent.observe(this, new EnableSettingObserver(this));
        viewModel.cancelEvent.observe(this, new DisableSettingObserver(this));
        viewModel.selectionData.observe(this, new ConfirmFaceDialogObserver(this));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass dialog is the fallback for unknown ids and for the scaling id when the
        // printer is not an IjCsPrinterExtension.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            // The progress dialog drives the cassette read: cancelling it cancels printJob, and
            // its dismissal acts on printJob.status.
            case DIALOG_PRINT_READING: {
                ProgressDialog progressDialog = PrinterHelper.createProgressDialog(this, getString(2131820756), true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        printJob.cancelPrint();
                    }
                });
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Any negative status first saves the settings to the registry copy
                        // without preferences. Then -4 does nothing more, -3 shows the
                        // select-paper error and stays, and -1 cancels with
                        // "parms.NotCommunication" and finishes. Status 1 saves again with
                        // preferences and prints, 2 opens the cassette information dialog, and
                        // anything else, 0 included, shows the no-printer dialog. For example,
                        // status -3 saves once and leaves the screen open.
                        if (printJob.status < 0) {
                            savePrinterSettings(IJPrintSettingActivity.this, false);
                        }
                        switch (printJob.status) {
                            case -4:
                                break;
                            case -3:
                                showDialog(DIALOG_ERROR_SELECT_PAPER);
                                break;
                            case -1: {
                                Intent intent = new Intent();
                                intent.putExtra("parms.NotCommunication", true);
                                setResult(RESULT_CANCELED, intent);
                                finishWithResult(false);
                                break;
                            }
                            case 1:
                                savePrinterSettings(IJPrintSettingActivity.this, true);
                                startPrinting(IJPrintSettingActivity.this);
                                break;
                            case 2:
                                showDialog(DIALOG_SELECT_PAPER_SIZE_BY_CASSETTE_INFO);
                                break;
                            default:
                                showDialog(DIALOG_ERROR_NO_PRINTER);
                                break;
                        }
                    }
                });
                return progressDialog;
            }
            // Shown when the lock is already taken; its only button returns RESULT_CANCELED with
            // no data.
            case DIALOG_NOT_RUNNING:
                return new AlertDialogBuilder(this).setMessage(2131820866)
                        .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                setResult(RESULT_CANCELED, null);
                                finishWithResult(false);
                            }
                        }).create();
            // Its button only closes the dialog, leaving the screen open.
            case DIALOG_ERROR_SELECT_PAPER:
                AnalyticsTracker.trackScreen("PrintingFailedToSelectPaper");
                return new AlertDialogBuilder(this)
                        .setMessage(2131821158)
                        .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
            // Dismissal by any route returns RESULT_CANCELED and finishes the screen.
            case DIALOG_ERROR_NO_PRINTER: {
                Dialog errorDialog = PrinterHelper.createMessageDialog(this,
                        getString(2131820882),
                        getString(2131820867));
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setResult(RESULT_CANCELED, null);
                        finishWithResult(false);
                    }
                });
                return errorDialog;
            }
            // Returning null for a null list makes showDialog show nothing. Because nothing is
            // cached, the next tap builds the dialog again.
            case DIALOG_PAPERSIZE: {
                AnalyticsTracker.trackScreen("PrintSettingsPaperSize");
                if (printer instanceof IjCsPrinterExtension) {
                    if (paperSizeSetting == null) {
                        return null;
                    }
                    AlertDialog alert = new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    paperSizeSetting.options.toArray(new String[0]),
                                    paperSizeSetting.selected,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Both flags change only when a different row is
                                            // picked; picking the selected row again still
                                            // reapplies the settings. cassetteChanged is what lets
                                            // updateSettings drop DocSameSize to 0 on a paper size
                                            // conflict.
                                            if (paperSizeSetting.selected != which) {
                                                paperSizeChanged = true;
                                                setResultClearTrimming(IJPrintSettingActivity.this);
                                            }
                                            if (paperSizeSetting.selected != which) {
                                                cassetteChanged = true;
                                            }
                                            // The index is stored before updateSettings(true) so
                                            // that applyPrinterSettings reads the new pick.
                                            paperSizeSetting.selected = which;
                                            dialog.cancel();
                                            updateSettings(true);
                                            // CacheSettings.paperSettingChanged is set only by the
                                            // IjCsPrinterExtension paper size and media pickers.
                                            // The IjPrinter branch below leaves it and
                                            // cassetteChanged alone.
                                            CacheSettings.paperSettingChanged = true;
                                        }
                                    })
                            .setNegativeButton(2131821155, null).create();

                    alert.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    return alert;
                } else {
                    if (paperSizeChoice == null) {
                        return null;
                    }
                    // The IjPrinter paper size picker sets paperSizeChanged and the trimming
                    // result only when a different row is picked.
                    AlertDialog alert = new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    paperSizeChoice.options.toArray(new String[0]),
                                    paperSizeChoice.selected,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (paperSizeChoice.selected != which) {
                                                paperSizeChanged = true;
                                                setResultClearTrimming(IJPrintSettingActivity.this);
                                            }
                                            paperSizeChoice.selected = which;
                                            dialog.cancel();
                                            updateSettings(true);
                                        }
                                    })
                            .setNegativeButton(2131821155, null).create();

                    alert.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    return alert;
                }
            }

            // Media exists only as a SettingOption, so for an IjPrinter the list is null and the
            // dialog returns null.
            case DIALOG_MEDIATYPE: {
                AnalyticsTracker.trackScreen("PrintSettingsMediaType");
                if (mediaSetting == null) {
                    return null;
                }
                AlertDialog alert = new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                mediaSetting.options.toArray(new String[0]),
                                mediaSetting.selected,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mediaSetting.selected = which;
                                        dialog.cancel();
                                        updateSettings(true);
                                        CacheSettings.paperSettingChanged = true;
                                    }
                                })
                        .setNegativeButton(2131821155, null).create();

                alert.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                return alert;
            }

            case DIALOG_BORDER: {
                AnalyticsTracker.trackScreen("PrintSettingsBorder");
                // The guard passes when either list exists; the branch below then picks the list
                // by printer type.
                if (borderSetting == null && borderChoice == null) {
                    return null;
                }
                if (printer instanceof IjCsPrinterExtension) {
                    return new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    borderSetting.options.toArray(new String[0]),
                                    borderSetting.selected,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Any pick, even the current row, sets borderChanged
                                            // and marks the result to clear trimming. The paper
                                            // size picker does so only on a change.
                                            borderSetting.selected = which;
                                            borderChanged = true;

                                            setResultClearTrimming(IJPrintSettingActivity.this);

                                            dialog.cancel();
                                            updateSettings(true);
                                        }
                                    })
                            .setNegativeButton(2131821155, null).create();
                } else {
                    return new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    borderChoice.options.toArray(new String[0]),
                                    borderChoice.selected,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            borderChoice.selected = which;
                                            borderChanged = true;

                                            setResultClearTrimming(IJPrintSettingActivity.this);

                                            dialog.cancel();
                                            updateSettings(true);
                                        }
                                    })
                            .setNegativeButton(2131821155, null).create();
                }
            }

            case DIALOG_COLOR: {
                AnalyticsTracker.trackScreen("PrintSettingsGlayscale");
                // Color works like border but touches no trimming flags.
                if (colorSetting == null && colorChoice == null) {
                    return null;
                }
                if (printer instanceof IjCsPrinterExtension) {
                    return new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    colorSetting.options.toArray(new String[0]),
                                    colorSetting.selected,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            colorSetting.selected = which;
                                            dialog.cancel();
                                            updateSettings(true);
                                        }
                                    })
                            .setNegativeButton(2131821155, null).create();
                } else {
                    return new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    colorChoice.options.toArray(new String[0]),
                                    colorChoice.selected,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            colorChoice.selected = which;
                                            dialog.cancel();
                                            updateSettings(true);
                                        }
                                    })
                            .setNegativeButton(2131821155, null).create();
                }
            }

            // Duplex, like media, exists only as a SettingOption, and its row is offered only for
            // documents.
            case DIALOG_DUPLEX: {
                AnalyticsTracker.trackScreen("PrintSettingsTwoSided");
                if (duplexSetting == null) {
                    return null;
                }
                return new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                duplexSetting.options.toArray(new String[0]),
                                duplexSetting.selected,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        duplexSetting.selected = which;
                                        dialog.cancel();
                                        updateSettings(true);
                                    }
                                })
                        .setNegativeButton(2131821155, null).create();
            }

            case DIALOG_COPIES: {
                AnalyticsTracker.trackScreen("PrintSettingsCopies");
                // Row i shows the text i + 1, so the preselected row is the current count minus
                // one.
                String[] levels = new String[MAX_COPY_NUM];
                for (int i = 0; i < MAX_COPY_NUM; i++) {
                    levels[i] = String.valueOf(i + 1);
                }
                int currentLevel;
                if (printType == PRINTTYPE_IMAGE) {
                    currentLevel = printer.getImgPrintCopies();
                    // A stored copy count outside 1..MAX_COPY_NUM is reset to 1 on the printer.
                    // The preselected row follows the reset value.
                    if (currentLevel < 1 || currentLevel > MAX_COPY_NUM) {
                        printer.setImgPrintCopies(1);
                        currentLevel = 1;
                    }
                } else {
                    currentLevel = printer.getDocPrintCopies();
                    if (currentLevel < 1 || currentLevel > MAX_COPY_NUM) {
                        printer.setDocPrintCopies(1);
                        currentLevel = 1;
                    }
                }
                AlertDialog alert = new AlertDialogBuilder(this)
                        .setSingleChoiceItems(levels, currentLevel - 1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        // The bounds check keeps the stored count within 1 to
                                        // MAX_COPY_NUM; for example, row 4 stores 5 copies.
                                        // refreshSettings(true) then reapplies the settings and
                                        // redraws the count.
                                        if (item > -1 && item < MAX_COPY_NUM) {
                                            if (printType == PRINTTYPE_IMAGE) {
                                                printer.setImgPrintCopies(item + 1);
                                            } else {
                                                printer.setDocPrintCopies(item + 1);
                                            }
                                        }
                                        dialog.cancel();
                                        refreshSettings(IJPrintSettingActivity.this, true);
                                    }
                                }).setNegativeButton(2131821155, null).create();
                alert.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                return alert;
            }

            // The cassette information uses a DialogFragment rather than a managed dialog.
            // Returning null means showDialog caches nothing, so a later request builds and shows
            // a new fragment.
            case DIALOG_SELECT_PAPER_SIZE_BY_CASSETTE_INFO: {
                AnalyticsTracker.trackScreen("PrintingSelectPaper");
                PaperSettingsLoader paperSettingsLoader = cassetteInfo;
                int autoSettingMethod = this.autoSettingMethod;
                IJPrintSettingDialogFragment dialogFragment = new IJPrintSettingDialogFragment(paperSettingsLoader);
                Bundle bundle = new Bundle();
                bundle.putString("fragment_tag", "dialog_cassette_information_dialog");
                bundle.putInt("args_auto_setting_method", autoSettingMethod);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), "dialog_cassette_information_dialog");
                return null;
            }

            case DIALOG_INPUTBIN: {
                AnalyticsTracker.trackScreen("PrintSettingsPaperSource");
                if (inputBinChoice == null) {
                    return null;
                }
                return new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                inputBinChoice.options.toArray(new String[0]),
                                inputBinChoice.selected,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        inputBinChoice.selected = which;
                                        // The input bin picker marks the result only when the
                                        // images are trimmed, and it sets neither paperSizeChanged
                                        // nor borderChanged.
                                        if (hasTrimmed) {
                                            setResultClearTrimming(IJPrintSettingActivity.this);
                                        }
                                        dialog.cancel();
                                        updateSettings(true);
                                    }
                                })
                        .setNegativeButton(2131821155, null).create();
            }

            case DIALOG_IMAGECORRECTION: {
                AnalyticsTracker.trackScreen("PrintSettingsImageCorrection");
                if (imageCorrectionSetting == null) {
                    return null;
                }
                return new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                imageCorrectionSetting.options.toArray(new String[0]),
                                imageCorrectionSetting.selected,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // Image correction, sharpness and borderless extension
                                        // only store the index and reapply; none of them touch the
                                        // trimming flags.
                                        imageCorrectionSetting.selected = which;
                                        dialog.cancel();
                                        updateSettings(true);
                                    }
                                })
                        .setNegativeButton(2131821155, null).create();
            }

            case DIALOG_SHARPNESS: {
                AnalyticsTracker.trackScreen("PrintSettingsSharpness");
                if (sharpnessSetting == null) {
                    return null;
                }
                return new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                sharpnessSetting.options.toArray(new String[0]),
                                sharpnessSetting.selected,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        sharpnessSetting.selected = which;
                                        dialog.cancel();
                                        updateSettings(true);
                                    }
                                })
                        .setNegativeButton(2131821155, null).create();
            }

            case DIALOG_BORDERLESSEXTENSION: {
                AnalyticsTracker.trackScreen("PrintSettingsBorderlessExtension");
                if (borderlessSetting == null) {
                    return null;
                }
                return new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                borderlessSetting.options.toArray(new String[0]),
                                borderlessSetting.selected,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        borderlessSetting.selected = which;
                                        dialog.cancel();
                                        updateSettings(true);
                                    }
                                })
                        .setNegativeButton(2131821155, null).create();
            }

            case DIALOG_SCALING: {
                AnalyticsTracker.trackScreen("PrintSettingsPrintScaling");
                if (scalingSetting == null) {
                    return null;
                }
                // The dialog preselects the printer's DocSameSize, since list indexes equal
                // DocSameSize values. A different pick sets scalingChanged and the new value
                // before updateSettings, so a conflicting paper size is replaced by docPaperSize.
                if (printer instanceof IjCsPrinterExtension) {
                    return new AlertDialogBuilder(this)
                            .setSingleChoiceItems(
                                    scalingSetting.options.toArray(new String[0]),
                                    ((IjCsPrinterExtension) printer).getDocSameSize(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (which != ((IjCsPrinterExtension) printer).getDocSameSize()) {
                                                scalingChanged = true;
                                                ((IjCsPrinterExtension) printer).setDocSameSize(which);
                                            }
                                            // updateSettings runs before the dialog is cancelled,
                                            // the reverse of the other pickers.
                                            updateSettings(true);
                                            dialog.cancel();
                                        }
                                    }
                            )
                            .setNegativeButton(2131821155, null).create();
                }
                return dialog;
            }

            default:
                return dialog;
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog aDialog) {
        // Removing the picker from the managed cache after creation makes the next showDialog call
        // onCreateDialog again, so each opening shows the current options and selection. The
        // cassette information id is never cached, since its creation returns null.
        super.onPrepareDialog(id, aDialog);
        switch (id) {
            case DIALOG_PAPERSIZE:
                removeDialog(DIALOG_PAPERSIZE);
                break;
            case DIALOG_MEDIATYPE:
                removeDialog(DIALOG_MEDIATYPE);
                break;
            case DIALOG_BORDER:
                removeDialog(DIALOG_BORDER);
                break;
            case DIALOG_COLOR:
                removeDialog(DIALOG_COLOR);
                break;
            case DIALOG_DUPLEX:
                removeDialog(DIALOG_DUPLEX);
                break;
            case DIALOG_COPIES:
                removeDialog(DIALOG_COPIES);
                break;
            case DIALOG_INPUTBIN:
                removeDialog(DIALOG_INPUTBIN);
                break;
            case DIALOG_IMAGECORRECTION:
                removeDialog(DIALOG_IMAGECORRECTION);
                break;
            case DIALOG_SHARPNESS:
                removeDialog(DIALOG_SHARPNESS);
                break;
            case DIALOG_BORDERLESSEXTENSION:
                removeDialog(DIALOG_BORDERLESSEXTENSION);
                break;
            case DIALOG_SCALING:
                removeDialog(DIALOG_SCALING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen cancels a running cassette read.
        if (printJob != null) {
            printJob.cancelPrint();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the lock if still held, for example when the screen goes away without
        // finishWithResult or startPrinting.
        if (isLockAcquired) {
            ExclusiveFlag.release();
            isLockAcquired = false;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("PrintSettings");

        // A finished screen skips the connection check; a changed connection finishes the screen
        // without a toast.
        if (isFinished) {
            return;
        }

        if (isConnectionChanged()) {
            finishWithResult(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A called-for-result screen shows no options menu.
        if (!isCalledForResult) {
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the three trimming flags are saved; onCreate rebuilds all settings lists from the
        // printer.
        savedInstanceState.putBoolean(KEY_HAS_TRIMMED, hasTrimmed);
        savedInstanceState.putBoolean(KEY_PAPER_SIZE_CHANGED, paperSizeChanged);
        savedInstanceState.putBoolean(KEY_BORDER_CHANGED, borderChanged);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Wraps an existing row layout whose text and icon views are found through the androidx.core
     * text and icon ids. It keeps a checked state that is shown by one of two icons.
     */
    public static class ToggleRow {
        public LinearLayout layout = null;
        public ImageView icon = null;
        public boolean checked = false;

        public ToggleRow(Activity activity, int layoutId, int label, final View.OnClickListener clickListener) {
            layout = activity.findViewById(layoutId);
            // When findViewById finds no layout, every field keeps its default; setChecked and
            // setRowEnabled then do nothing and the row never reacts to clicks.
            if (layout == null) {
                return;
            }
            TextView text = layout.findViewById(androidx.core.R.id.text);
            icon = layout.findViewById(androidx.core.R.id.icon);

            text.setText(label);
            // The row flips its own state first and then calls the listener, so a listener reads
            // the new checked value.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(!checked);
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }

        /**
         * Fill the Radio button when checked is true and vice versa.
         *
         * @param checked checked is true when fill the Radio button
         */
        public void setChecked(boolean checked) {
            // Without an icon the state is not stored either, so checked keeps its previous value.
            if (icon == null) {
                return;
            }
            this.checked = checked;

            if (this.checked) {
                icon.setImageResource(2131231001);
            } else {
                icon.setImageResource(2131231002);
            }
        }

        /**
         * Shows and enables the row when enabled is true, otherwise hides and disables it.
         *
         * @param enabled whether the row is shown and enabled
         */
        public void setRowEnabled(boolean enabled) {
            if (layout == null) {
                return;
            }
            if (enabled) {
                layout.setVisibility(View.VISIBLE);
                layout.setEnabled(true);
            } else {
                // GONE also takes the row out of the layout, so the views below it move up.
                layout.setVisibility(View.GONE);
                layout.setEnabled(false);
            }
        }
    }
}
