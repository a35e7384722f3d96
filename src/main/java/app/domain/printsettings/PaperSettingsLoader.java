/*
 * Builds a list of the paper loaded in each bin from the printer's status and capability XML, and
 * uses it to apply auto print settings to the printer extension. buildPaperMediaList gets the
 * device from printerSource and parses the status response. It then maps each bin to a
 * CassetteInformationItem and a formatted display name. isFrontPaper and applyAutoPrintSettings
 * rebuild that list on every call and pick an entry by its position, so the position a caller
 * passes must follow the same order as displayNames. Both absorb any exception: isFrontPaper
 * returns false, and applyAutoPrintSettings returns without applying the extension.
 */
package app.domain.printsettings;

import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import app.print.context.ContextHolder;
import app.velvanex.DeviceInfoProvider;
import app.velvanex.PrintExtensionUpdater;
import app.domain.printsettings.model.CassetteInformationItem;
import app.domain.printsettings.model.PaperMediaList;
import app.domain.printsettings.model.PrinterSettingsApplier;
import app.print.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrintMediaMap;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;

public class PaperSettingsLoader {

    /**
     * Supplies the PrinterSettingsApplier and the context holder used for option name lookups.
     */
    public DeviceInfoProvider printerSource;
    /**
     * Receives the printer extension after auto settings have been applied to it.
     */
    public PrintExtensionUpdater tempPrinterHolder;

    public PaperSettingsLoader(DeviceInfoProvider source, PrintExtensionUpdater holder) {
        printerSource = source;
        tempPrinterHolder = holder;
    }

    /**
     * Throws IllegalStateException when there is no printer, when the status XML is null or empty,
     * or when the status response cannot be parsed.
     */
    public PaperMediaList buildPaperMediaList() {
        final PrinterSettingsApplier printerSettingsApplier = printerSource.getDeviceInfo();
        if (printerSettingsApplier.printer != null) {
            final String statusXml = printerSettingsApplier.printer.getXmlStatusPrint();
            if (!TextUtils.isEmpty(statusXml)) {
                CLSSStatusPrintInfo status = null;
                try {
                    status = new CLSSStatusResponsePrint(statusXml, 1);
                } catch (CLSS_Exception e) {
                    // status stays null
                }

                // If any error occurs, return
                if (status == null) {
                    throw new IllegalStateException("Response error.");
                }

                // try to setup mediaType
                final String capabilityXml = printerSettingsApplier.printer.getXmlCapPrint();
                ContextHolder contextHolder = printerSource.deviceSource.contextHolder;
                CLSSPrintMediaMapInfo mediaMapInfo;
                int[] bininfo_papersizeID = status.bininfo_papersizeID;
                int[] bininfo_papertypeID = status.bininfo_papertypeID;
                int[] confirm_media = status.confirm_media;
                SparseArrayCompat<CassetteInformationItem> paperMediaMap = null;
                // The three arrays are read with the same bin index, and the loop runs over the
                // length of the size array.
                if ((bininfo_papersizeID != null) && (bininfo_papertypeID != null) && (confirm_media != null)) {
                    paperMediaMap = new SparseArrayCompat<>();
                    for (int bin = 0, binCount = bininfo_papersizeID.length; bin < binCount; bin++) {
                        final int paperSizeId = bininfo_papersizeID[bin];
                        final int paperTypeId = bininfo_papertypeID[bin];

                        // check constant value of paper id.
                        if (paperSizeId == 65535 || paperTypeId == 65535) {
                            break;
                        }

                        String paperSizeName;
                        String paperTypeName;
                        int confirm = confirm_media[bin];
                        try {
                            // A bin with confirm 1 also needs an entry for its type in the
                            // capability media map, and that entry's front and back IDs must not
                            // be 65535. Otherwise the bin is skipped, which leaves a gap in the
                            // map keys.
                            if (confirm == 1) {
                                int typeId = status.bininfo_papertypeID[bin];
                                try {
                                    // The capability XML is parsed again for every confirmed bin,
                                    // and a parse or lookup failure is handled like a missing
                                    // entry.
                                    mediaMapInfo = new CLSSCapabilityResponsePrintMediaMap(capabilityXml).get(typeId);
                                } catch (Exception e) {
                                    mediaMapInfo = null;
                                }

                                if (mediaMapInfo == null || mediaMapInfo.papertypeID_back == 65535 ||
                                        mediaMapInfo.papertypeID_front == 65535) {
                                    continue;
                                }
                                paperTypeName = ImageUtil.getOptionName(contextHolder.context, 7, paperTypeId);
                            } else {
                                paperTypeName = ImageUtil.getOptionName(contextHolder.context, 1, paperTypeId);
                            }

                            paperSizeName = ImageUtil.getOptionName(contextHolder.context, 0, paperSizeId);
                        } catch (Exception e) {
                            // a failed name lookup discards the whole map
                            paperMediaMap = null;
                            break;
                        }

                        // Keys are bin numbers, not positions: if bin 1 is skipped, the map holds
                        // keys 0 and 2 at positions 0 and 1.
                        paperMediaMap.put(bin, new CassetteInformationItem(paperTypeName, paperSizeName, paperTypeId, paperSizeId, confirm));
                    }
                }

                List<String> displayNames = new ArrayList<>();
                // Walks the map in ascending key order, so displayNames entry i describes the map
                // entry at position i.
                for (int index = 0; index < paperMediaMap.size(); index++) {
                    int key = paperMediaMap.keyAt(index);
                    CassetteInformationItem item = paperMediaMap.get(key);
                    // The string resource is used as a format that takes the type name first and
                    // the size name second.
                    String displayName = String.format(MyApplication.getAppContext().getString(2131821164),
                            item.paperTypeName,
                            item.paperSizeName);
                    displayNames.add(displayName);
                }

                return new PaperMediaList(paperMediaMap, displayNames);
            }
            throw new IllegalStateException("StatusPrint xml is null");
        }
        throw new IllegalStateException("Temporary Printer is null");
    }

    /**
     * selectedPaperIndex is a position in the freshly rebuilt map, so with keys 0 and 2, index 1
     * reads bin 2. Any exception, including a failed build, gives false, as does a confirm value
     * other than 1.
     */
    public boolean isFrontPaper(int selectedPaperIndex) {
        try {
            PaperMediaList paperMediaList = buildPaperMediaList();
            int paperMediaIndex = paperMediaList.paperMediaMap.keyAt(selectedPaperIndex);
            int confirmMedia = paperMediaList.paperMediaMap.get(paperMediaIndex).confirmMedia;
            return confirmMedia == 1;
        } catch (Exception e) {
            // treated as not front paper
        }
        return false;
    }

    public void applyAutoPrintSettings(int autoPrintTypeId, int autoPrintFeatureId, int selectedPaperIndex) {
        PrinterSettingsApplier printerSettingsApplier = null;
        CLSSPrintSettingsInfo settingsInfo;
        try {
            printerSettingsApplier = printerSource.getDeviceInfo();
            final PaperMediaList paperMediaList = buildPaperMediaList();

            int paperMediaIndex = paperMediaList.paperMediaMap.keyAt(selectedPaperIndex);
            final int paperSizeId = paperMediaList.paperMediaMap.get(paperMediaIndex).paperSizeId;

            // Normalises the requested type before the SDK call: 0, 1, 2 and 65535 become 2, 3
            // stays 3, and any other value, such as 5, becomes 0.
            switch (autoPrintTypeId) {
                case 0:
                case 1:
                case 2:
                case 65535:
                    autoPrintTypeId = 2;
                    break;
                case 3:
                    autoPrintTypeId = 3;
                    break;
                default:
                    autoPrintTypeId = 0;
                    break;
            }
            final String capabilityXml = printerSettingsApplier.printer.getXmlCapPrint();
            try {
                // Asks the SDK for settings that match the normalised type, the feature ID and the
                // paper size of the selected bin.
                settingsInfo = CLSSUtility.getAutoPrintSettings(
                        autoPrintTypeId,
                        autoPrintFeatureId,
                        paperSizeId,
                        65535,
                        capabilityXml);
            } catch (CLSS_Exception e) {
                settingsInfo = null;
            }

            // If the SDK call failed, settingsInfo is null and applySettings throws on its first
            // field read. The outer catch then ends the method before applyExtension runs.
            printerSettingsApplier.applySettings(settingsInfo);

            // Reached only after every setter in applySettings has completed.
            tempPrinterHolder.applyExtension(printerSettingsApplier.printer);

        } catch (Exception e) {
            // settings are left unchanged on failure
        }
    }
}
