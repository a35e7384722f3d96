/*
 * Shows and edits the print copies and border settings of the current printer in a list, using the
 * image fields when settingsIndex is 0 and the document fields otherwise. onCreate loads the
 * printer, requires it to be PrinterSettings and fills the list, and tapping a row opens a managed
 * single-choice dialog built in onCreateDialog. Each choice writes its field into settings, passes
 * settings to the activity's HandoverController through prepareHandover, closes the dialog and
 * rebuilds the list. onPrepareDialog drops those dialogs after use so they are built again from
 * current values.
 */
package icp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.handover.HandoverController;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.print.image.LabelListAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import printer.PrinterSettings;
import printer.device.DeviceInfo;

public class ICPPrintSettingActivity extends ToolbarActivity {

    /**
     * Ids passed to showDialog; dismissing the error dialog ends the activity.
     */
    private static final int DIALOG_ERROR_UNKNOWN_PRINTER = -1;
    private static final int DIALOG_COPIES = 1;
    private static final int DIALOG_BORDER = 2;

    public PrinterManager printerLoader;
    public ListView settingsList;
    /**
     * The current printer cast to PrinterSettings; the dialogs edit it in place.
     */
    public PrinterSettings settings;
    /**
     * 0 selects the image fields of settings, any other value the document fields; copied from
     * setupMode in onCreate.
     */
    public int settingsIndex;


    /**
     * Builds a new adapter on each call so the rows show current values; the border row is added
     * only in image mode, labelled with the first choice for "OFF" and the second for any other
     * value.
     */
    public final void refreshSettingList() {
        Resources resources = getResources();

        BitmapFactory.decodeResource(resources, R.drawable.print_setting_icon);
        LabelListAdapter adapter = new LabelListAdapter(this, false);

        String one = this.getString(R.string.setting_print_copies);
        String two = this.getString(
                R.string.setting_print_copies_value,
                (settingsIndex == 0) ? settings.imgPrintCopies : settings.docPrintCopies);
        adapter.addEntry(one, two);
        if (0 == settingsIndex) {
            String[] choices = ImageUtil.getStringArrayForType(this, 2);
            adapter.addEntry(
                    this.getString(R.string.setting_print_border),
                    choices[(settings.imgPrintBorder.equals("OFF")) ? 0 : 1]);
        }
        settingsList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before refreshSettingList or any dialog reads it.
        settingsIndex = setupMode;
        printerLoader = new PrinterManager(this);
        DeviceInfo printerInfo = printerLoader.getCurrentPrinter();
        // On failure the layout is never set and the list is never built; dismissing the error
        // dialog returns RESULT_OK and finishes.
        if (null == printerInfo)  // 프린터 정보 로딩 실패
        {
            showDialog(DIALOG_ERROR_UNKNOWN_PRINTER);
            return;
        }
        if (printerInfo instanceof PrinterSettings) {
            // 로딩 성공 & ICP 인쇄모드
            settings = (PrinterSettings)printerInfo;
        } else {
            throw new RuntimeException("Not ICP printer");
        }

        setContentView(R.layout.print_setting_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mine_toolbar);
        toolbar.setTitle(R.string.setting_title);
        setSupportActionBar(toolbar);

        settingsList = (ListView)findViewById(R.id.setting_list);
        settingsList.requestFocus();
        settingsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row id picks the dialog: 0 opens copies, 1 opens border, and other ids do
                // nothing.
                switch ((int)id)
                {
                    case 0:
                        showDialog(DIALOG_COPIES);
                        break;
                    case 1:
                        showDialog(DIALOG_BORDER);
                        break;
                    default:
                        break;
                }
            }

        });

        refreshSettingList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the rows after a configuration change so their labels come from the current
        // resources.
        refreshSettingList();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Ids not handled below keep whatever the superclass returns.
        Dialog dialog = super.onCreateDialog(id);
        AlertDialog.Builder builder;
        AlertDialog.Builder adialogBuilder;
        int nIndex;
        switch (id) {
            case DIALOG_ERROR_UNKNOWN_PRINTER:
                dialog = PrinterHelper.createMessageDialog(this,
                        this.getString(R.string.error_title),
                        this.getString(R.string.error_prints_unknown_printer));
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_OK, null);
                        finish();
                    }
                });
                break;
            case DIALOG_COPIES:
                builder = new AlertDialogBuilder(this);
                // Choices are the labels "1" to "100", so choice index i stands for i + 1 copies.
                String[] stringArray = new String[100];
                for (int i = 0; i < stringArray.length; i++) {
                    stringArray[i] = String.valueOf(i + 1);
                }
                // A stored value of 0 or 150 shows "1" checked and is saved as 1 even if the
                // dialog is then cancelled.
                nIndex = (settingsIndex == 0) ? settings.imgPrintCopies : settings.docPrintCopies;
                // out-of-range copies are reset to 1 in the settings
                if( nIndex < 1) {
                    nIndex = 1;
                    if( settingsIndex == 0 )
                        settings.imgPrintCopies = 1;
                    else
                        settings.docPrintCopies = 1;
                }else if ( nIndex > 100) {
                    nIndex = 1;
                    if( settingsIndex == 0 )
                        settings.imgPrintCopies = 1;
                    else
                        settings.docPrintCopies = 1;
                }

                OnClickListener iListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the fifth row (which = 4) stores 5 copies; the handover and list
                        // refresh run for any which.
                        if (which > -1 && which < 100) {
                            if(settingsIndex == 0)
                                settings.imgPrintCopies = which + 1;
                            else
                                settings.docPrintCopies = which + 1;
                        }
                        // Hands the updated settings to the activity's HandoverController before
                        // the dialog closes.
                        getPrintSession(ICPPrintSettingActivity.this).prepareHandover(settings);
                        dialog.cancel();
                        refreshSettingList();
                    }
                };
                builder.setSingleChoiceItems(stringArray, nIndex - 1, iListener).setNegativeButton(
                        R.string.cancel, null);
                dialog = builder.create();
                ((AlertDialog) dialog).getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                break;
            case DIALOG_BORDER:
                adialogBuilder = new AlertDialogBuilder(this);
                String[] bordeerInformations = ImageUtil.getStringArrayForType(this, 2);
                String strIndex = (settingsIndex == 0) ? settings.imgPrintBorder
                        : settings.docPrintBorder;
                // nIndex2 is 1 for "OFF" and 0 otherwise; the XOR below flips it, so "OFF" checks
                // choice 0 and "ON" checks choice 1, matching the labels in refreshSettingList.
                int nIndex2 = 0;
                if (strIndex.equals("OFF")) {
                    nIndex2 = 1;
                }
                OnClickListener iListener2 = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 stores "OFF", any other choice "ON".
                        String strIndex = (which == 0) ? "OFF" : "ON";
                        if (settingsIndex == 0)
                            settings.imgPrintBorder = strIndex;
                        else
                            settings.docPrintBorder = strIndex;
                        ((ToolbarActivity) ICPPrintSettingActivity.this).networkComponents.prepareHandover(settings);
                        dialog.cancel();
                        refreshSettingList();
                    }
                };
                adialogBuilder.setSingleChoiceItems(bordeerInformations, nIndex2 ^ 1, iListener2)
                        .setNegativeButton(R.string.cancel, null);
                dialog = adialogBuilder.create();
                ((AlertDialog) dialog).getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_COPIES:
                // Removing the managed dialog here means the next showDialog calls onCreateDialog
                // again, so the checked item reflects the current settings.
                removeDialog(id);
                break;
            case DIALOG_BORDER:
                removeDialog(id);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Gives this window a 32-bit RGBA surface format.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Returns the HandoverController field inherited from ToolbarActivity; the copies dialog
     * reaches it through this method, the border dialog directly.
     */
    public static HandoverController getPrintSession(ICPPrintSettingActivity activity) {
        return ((ToolbarActivity)activity).networkComponents;
    }

}
