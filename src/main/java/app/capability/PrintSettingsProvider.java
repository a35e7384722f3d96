/*
 * Builds the label and value rows that summarize a printer's current print or scan settings, and
 * opens the printer's web-based remote UI in a browser. getPrintSettingItems first picks a branch
 * by item number: 1 reads the image-print fields of the device, 2 the document-print fields and 3
 * the scanner fields. It then branches on the device's concrete type and asks IjCsPrinterExtension
 * or IjPrinter for the selected text of each option. launchRemoteUi is a static helper that shares
 * only the device object with the list builder. It sets the device's guide-to-certificate flag, so
 * later calls return early.
 */
package app.capability;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.handover.HandoverController;
import print.settings2.IjPrinter;
import printer.device.SettingEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * getPrintSettingItems is the overridden FunctionModule method; launchRemoteUi is static and needs
 * no instance.
 */
public class PrintSettingsProvider implements PrinterDevice.FunctionModule {
    /**
     * <PRE>
     *  Link to web site.
     *  <li>Opens the remote UI on the web browser.
     *  <li>Prepares the Handover before the website is opened.
     *  </PRE>
     * @param device
     * @param launchOrigin
     * @param handoverController
     * @return true:execution
     */
    public static boolean launchRemoteUi(PrinterDevice device, ToolbarActivity launchOrigin,
            @NonNull HandoverController handoverController) {
        // check if module supports showable Webview
        if (device.getShowableWebviewSupport()) {
            // A device that reports webview support is not sent to the external browser here, and
            // false tells the caller that nothing was launched.
            return false;
        }

        // in case already launched remote ui
        if (device.isGuideToDownloadCertificatePage()) {
            // The flag set below stays true after a launch, so repeat calls return false until
            // setGuideToDownloadCertificatePage(false) is called on the device.
            return false;
        }

        // get URL for remote ui
        String url = device.getRemoteUiUrlParts(7);
        // A null path means no remote UI location is known, so nothing is flagged or prepared and
        // the device is left unchanged.
        if (url == null) {
            return false;
        }

        // set flag
        device.setGuideToDownloadCertificatePage(true);

        // The handover is prepared on the calling thread after the flag is set and before the
        // browser is queued. Both therefore take effect even if no browser turns out to be
        // available.
        handoverController.prepareHandover(device);

        // open remote UI in a browser
        final Uri uri = Uri.parse(String.format("http://%s/", device.getIpAddress()) + url);
        final ToolbarActivity activity = launchOrigin;
        // The launch and its fallback dialog run later on the UI thread, so the true returned
        // below means the launch was queued, not that a browser opened.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    ItemFlags flags = new ItemFlags();
                    // A default ItemFlags and the tag "LaunchBrowser" are handed to the activity's
                    // own launch helper rather than to startActivity.
                    activity.launchIntentWithOptions(intent, flags, "LaunchBrowser");
                } catch (ActivityNotFoundException e) {
                    // When no installed app handles ACTION_VIEW for the URL, an alert with one
                    // button that has no listener is shown. The flag and the handover set earlier
                    // stay in place.
                    new AlertDialogBuilder(activity).setMessage(2131820950)
                            .setPositiveButton(2131821172, null).show();
                }
            }
        });
        return true;
    }

	/**
	 * Returns null for item numbers other than 1, 2 and 3, and for 3 when the device is not an
	 * IjCsPrinterExtension. Cases 1 and 2 always return at least the copies row.
	 */
	@Override
	public List<SettingEntry> getPrintSettingItems(PrinterDevice device,
                                                       Context context, int itemNum, boolean isPo) {
        // Placeholder value for a mandatory row whose option object came back null.
        String errorVal = "error";
        List<SettingEntry> settingsList = null;

        switch (itemNum) {
        case 1:
            // A new list is created on every call, and its first row is always the copies count,
            // formatted through a string resource with the clamped number.
            settingsList = new ArrayList<SettingEntry>();
            String[] binInfoList = context.getResources().getStringArray(2130903066);
            // the array must hold the two bin info labels
            if (binInfoList.length != 2) {
                // A resource array of the wrong length fails at once instead of risking an
                // out-of-bounds read of binInfoList[1] further down.
                throw new RuntimeException("Invalid strings");
            }

            // Copies outside 1..100 are written back to the device as 1 before display, so 0 or
            // 150 becomes 1 while 100 stays. This changes the device's stored value, not just the
            // row shown.
            if (device.getImgPrintCopies() <= 0 || device.getImgPrintCopies() > 100) {
                device.setImgPrintCopies(1);
            }

            // print settings
            if (device.getImgPrintAutoSetting() == 1) {
                // copies
                settingsList.add(new SettingEntry(context
                        .getString(2131821168), context.getString(
                        2131821170, device.getImgPrintCopies())));

                // In the image auto-setting path, the bin info row is added only for
                // IjCsPrinterExtension devices. In the document path, any device type can get it.
                if (device instanceof IjCsPrinterExtension) {
                    // bin info
                    if (device.getBinInfoSetTable() == 2) {
                        settingsList.add(new SettingEntry(context
                                .getString(2131821167), binInfoList[0]));
                    }
                    IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) device;
                    // Every option here is requested with true as the third argument, while the
                    // document branch passes false to the same getter. The object stored in copies
                    // (option 12) feeds its own row, separate from the copy count added above.
                    IjCsPrinterExtension.SettingOption paperType = csPrinter
                            .getAvailablePrintSettings(context, 0, true);
                    IjCsPrinterExtension.SettingOption pageLayout = csPrinter.getAvailablePrintSettings(context,
                            1, true);
                    IjCsPrinterExtension.SettingOption postScriptLevel = csPrinter.getAvailablePrintSettings(context,
                            2, true);
                    IjCsPrinterExtension.SettingOption removePSJobValue = csPrinter.getAvailablePrintSettings(context,
                            3, true);
                    IjCsPrinterExtension.SettingOption sheetJamWorkaround = csPrinter.getAvailablePrintSettings(context,
                            11, true);
                    IjCsPrinterExtension.SettingOption copies = csPrinter.getAvailablePrintSettings(context,
                            12, true);
                    IjCsPrinterExtension.SettingOption printScaling = csPrinter.getAvailablePrintSettings(context,
                            14, true);

                    // Set setting items
                    settingsList.add(new SettingEntry(
                            context.getString(2131821185),
                            paperType != null ? paperType.getSelectedOption() : errorVal));
                    // Paper type, page layout and PostScript level always produce a row, falling
                    // back to errorVal, so these rows keep fixed positions after copies and the
                    // optional bin info.
                    settingsList.add(new SettingEntry(
                            context.getString(2131821186),
                            pageLayout != null ? pageLayout.getSelectedOption() : errorVal));
                    settingsList.add(new SettingEntry(
                            context.getString(2131821187),
                            postScriptLevel != null ? postScriptLevel.getSelectedOption() : errorVal));

                    // The remaining options are optional, and a null result drops the row
                    // entirely. The list length therefore varies by printer: for example, if
                    // scaling and option 12 are null, only the PS job and sheet-jam rows are
                    // appended.
                    if (printScaling != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821183), printScaling.getSelectedOption()));
                    }
                    if (removePSJobValue != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821174), removePSJobValue.getSelectedOption()));
                    }
                    if (sheetJamWorkaround != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821182), sheetJamWorkaround.getSelectedOption()));
                    }
                    if (copies != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821184), copies.getSelectedOption()));
                    }

                } else if (device instanceof IjPrinter) {
                    // IjPrinter options are built with ids 0, 2, 3 and 9, but the rows are
                    // appended in the order source, media, layout, quality.
                    IjPrinter ijPrinter = (IjPrinter) device;

                    IjPrinter.ChoiceOption mediaType = ijPrinter.buildChoices(context, 0, true);
                    IjPrinter.ChoiceOption pageLayout = ijPrinter.buildChoices(context, 2, true);
                    IjPrinter.ChoiceOption printQuality = ijPrinter.buildChoices(context, 3, true);
                    IjPrinter.ChoiceOption paperSource = ijPrinter.buildChoices(context, 9, true);

                    // Add setting items to be displayed.
                    settingsList.add(new SettingEntry(context.getString(2131821181),
                            paperSource != null ? paperSource.getSelectedOption() : errorVal));
                    settingsList.add(new SettingEntry(context.getString(2131821178),
                            mediaType != null ? mediaType.getSelectedOption() : errorVal));
                    settingsList.add(new SettingEntry(context.getString(2131821187),
                            pageLayout != null ? pageLayout.getSelectedOption() : errorVal));
                    // Print quality is the only optional IjPrinter row and is skipped when
                    // buildChoices returns null.
                    if (printQuality != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821174),
                                printQuality.getSelectedOption()));
                    }
                }
            } else {
                // not auto print type -> display copies & bin info.

                // copies
                settingsList.add(new SettingEntry(context
                        .getString(2131821168), context.getString(
                        2131821170, device.getImgPrintCopies())));
                // bin info
                settingsList.add(new SettingEntry(context
                        .getString(2131821167), binInfoList[1]));
            }
            break;

        case 2:
            // The document branch mirrors the image branch but reads the device's Doc* fields and
            // repeats the label-array length check.
            settingsList = new ArrayList<SettingEntry>();
            String[] binInfoListDoc = context.getResources().getStringArray(2130903066);
            // the array must hold the two bin info labels
            if (binInfoListDoc.length != 2) {
                throw new RuntimeException("Invalid strings");
            }

            // The same 1..100 clamp as for images is applied here to the document copy count and
            // written back to the device.
            if (device.getDocPrintCopies() <= 0 || device.getDocPrintCopies() > 100) {
                device.setDocPrintCopies(1);
            }

            // print settings
            if (device.getDocPrintAutoSetting() == 1) {
                // copies
                settingsList.add(new SettingEntry(context
                        .getString(2131821168), context.getString(
                        2131821170, device.getDocPrintCopies())));

                // bin info
                if (device.getBinInfoSetTable() == 2) {
                    // This bin info test does not depend on device type. A device that is neither
                    // subtype gets only the copies row and, when the table value is 2, the bin
                    // info row.
                    settingsList.add(new SettingEntry(context
                            .getString(2131821167), binInfoListDoc[0]));
                }

                if (device instanceof IjCsPrinterExtension) {
                    IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) device;
                    IjCsPrinterExtension.SettingOption paperType = csPrinter
                            .getAvailablePrintSettings(context, 0, false);
                    // Scaling labels come from the type-8 string array and are picked by
                    // getDocSameSize() index rather than through a SettingOption.
                    List<String> pageLayoutList = Arrays.asList(ImageUtil.getStringArrayForType(context, 8));
                    IjCsPrinterExtension.SettingOption pageLayout = csPrinter.getAvailablePrintSettings(context,
                            1, false);
                    IjCsPrinterExtension.SettingOption removePSJobValue = csPrinter.getAvailablePrintSettings(context,
                            3, false);
                    IjCsPrinterExtension.SettingOption duplexInfo = csPrinter.getAvailablePrintSettings(context,
                            4, false);

                    // Set setting items
                    settingsList.add(new SettingEntry(context.getString(2131821185),
                            paperType != null ? paperType.getSelectedOption() : errorVal));
                    // the scaling label indexed by the document's same-size setting
                    String pageLayoutValue;
                    try {
                        // Any failure falls back to errorVal. For example, a same-size value of 5
                        // against a three-entry list throws IndexOutOfBoundsException, which is
                        // caught here.
                        pageLayoutValue = pageLayoutList.get(csPrinter.getDocSameSize());
                    } catch (Exception e) {
                        pageLayoutValue = errorVal;
                    }
                    // The scaling row comes after paper type and before page layout, so it is the
                    // fourth or fifth row, depending on whether bin info was added.
                    settingsList.add(new SettingEntry(context.getString(2131820946), pageLayoutValue));
                    settingsList.add(new SettingEntry(context.getString(2131821186),
                            pageLayout != null ? pageLayout.getSelectedOption() : errorVal));

                    if (removePSJobValue != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821174), removePSJobValue.getSelectedOption()));
                    }
                    // Duplex appears only in this document branch and, like the PS job row, is
                    // skipped when null.
                    if (duplexInfo != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821175), duplexInfo.getSelectedOption()));
                    }

                } else if (device instanceof IjPrinter) {
                    IjPrinter ijPrinter = (IjPrinter) device;

                    int paperSize = device.getDocPrintPaperSize();
                    // Media type is the only option built from the current document paper size and
                    // the caller's isPo flag; isPo is used nowhere else in this method.
                    IjPrinter.ChoiceOption mediaType = ijPrinter.buildChoicesWithSelection(context, 0, false, paperSize, isPo);
                    IjPrinter.ChoiceOption printQuality = ijPrinter.buildChoices(context, 3, false);
                    IjPrinter.ChoiceOption paperSource = ijPrinter.buildChoices(context, 9, false);

                    // Add setting items to be displayed.
                    settingsList.add(new SettingEntry(context.getString(2131821181),
                            paperSource != null ? paperSource.getSelectedOption() : errorVal));
                    settingsList.add(new SettingEntry(context.getString(2131821178),
                            mediaType != null ? mediaType.getSelectedOption() : errorVal));
                    if (printQuality != null) {
                        settingsList.add(new SettingEntry(context.getString(2131821174),
                                printQuality.getSelectedOption()));
                    }
                }
            } else {
                // not auto print type -> display copies & bin info.

                // copies
                settingsList.add(new SettingEntry(context
                        .getString(2131821168), context.getString(
                        2131821170, device.getDocPrintCopies())));
                // bin info
                settingsList.add(new SettingEntry(context
                        .getString(2131821167), binInfoListDoc[1]));
            }
            break;

        case 3:
            // Scan rows are produced only for IjCsPrinterExtension; for any other device
            // settingsList stays null and case 3 returns null.
            if (device instanceof IjCsPrinterExtension) {
                IjCsPrinterExtension csPrinter = (IjCsPrinterExtension) device;

                settingsList = new ArrayList<SettingEntry>();

                // Rows accumulate by scanner type: 1 gives four rows, 2 adds the ADF size for
                // five, and 3 also adds duplex for six. Any other value returns an empty, non-null
                // list.
                int scannerType = csPrinter.getScannerType();
                if (scannerType == 1
                        || scannerType == 2
                        || scannerType == 3) {
                    settingsList.add(new SettingEntry(context.getString(2131820953),
                            ImageUtil.getSformatLabel(context, csPrinter.getScanFormat())));
                    settingsList.add(new SettingEntry(context.getString(2131820955),
                            ImageUtil.getStypeLabel(context, csPrinter.getScanType())));
                    settingsList.add(new SettingEntry(context.getString(2131820956),
                            ImageUtil.getScolorLabel(context, csPrinter.getScanColor())));
                    settingsList.add(new SettingEntry(context.getString(2131820957),
                            ImageUtil.getSsizeLabel(context, csPrinter.getScanPaperSizeForBook())));
                }

                if (scannerType == 2
                        || scannerType == 3) {
                    settingsList.add(new SettingEntry(context.getString(2131820958),
                            ImageUtil.getSsizeAdfLabel(context, csPrinter.getScanPaperSizeForAdf())));
                }

                if (scannerType == 3) {
                    settingsList.add(new SettingEntry(context.getString(2131820959),
                            ImageUtil.getSduplexLabel(context, csPrinter.getScanDuplex())));
                }
            }
            break;

        default:
            break;
        }

        // Each non-null result is a fresh ArrayList, so callers can add or remove rows without
        // touching the device's settings.
        return settingsList;
    }

}
