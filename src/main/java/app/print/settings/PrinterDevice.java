/*
 * Models a printer whose print capabilities and current configuration come from parsed device XML,
 * and derives default image and document print settings from them. parseCapabilities picks print
 * and scan protocols, forces every XML block to be parsed again, and reports success only when the
 * print and device blocks parsed. The getDefault* helpers look IDs up in the capability's size,
 * media, border and image-process tables to adjust requested values, and applyDefaultPrintSettings
 * chains them to fill mImgPrintSettings or mDocPrintSettings. load migrates preferences stored
 * under an older SDK version number, while save stamps the current number so later loads skip that
 * step.
 */
package app.print.settings;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.device.printer.CapabilityUris;
import app.pref.annotation.PrefEntry;
import app.pref.annotation.PrefField;
import app.print.image.ImageUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DeliveryPrinterInfo;

public class PrinterDevice extends app.device.printer.PrinterDevice {

    /**
     * Preference key holding the SDK version number the stored data was written with;
     * convertObsoletePreferences compares it against 2840 and 2300.
     */
    public static final String PREF_PRINTER_SDK_VERSION = "sdk_version";
    public static final String PREF_SCANNER_TYPE = "duplex_type";
    /**
     * Key prefixes for the two PrintSettings blocks, so image and document settings keep separate
     * entries in the same preferences.
     */
    public static final String PREF_IMG_PRINT_SETTINGS = "img_";
    public static final String PREF_DOC_PRINT_SETTINGS = "doc_";

    /**
     * Read and written through the "duplex_type" key despite the field name; -1 is the value
     * before anything is loaded or set.
     */
    @PrefField(key = PREF_SCANNER_TYPE)
    public int mScannerType = -1;
    @PrefEntry(key = PREF_IMG_PRINT_SETTINGS)
    public PrintSettings mImgPrintSettings;
    @PrefEntry(key = PREF_DOC_PRINT_SETTINGS)
    public PrintSettings mDocPrintSettings;

    /**
     * Both settings objects are created up front so the getters and applyDefaultPrintSettings
     * never see null after this constructor.
     */
    public PrinterDevice() {
        super();
        mImgPrintSettings = new PrintSettings();
        mDocPrintSettings = new PrintSettings();

        setIjDeviceCategory(1);
    }

    /**
     * Settings objects are created before the null check, and a CLSS_Exception from building
     * DeliveryPrinterInfo is rethrown as IllegalArgumentException with the same message as a null
     * caps.
     */
    public PrinterDevice(CapabilityUris caps, String serialNumber, String macAddress) {

        mImgPrintSettings = new PrintSettings();
        mDocPrintSettings = new PrintSettings();

        if (caps == null) {
            throw new IllegalArgumentException("invalid parameter");
        }

        setIjDeviceCategory(1);

        try {
            new DeliveryPrinterInfo();
        } catch (CLSS_Exception e) {
            throw new IllegalArgumentException("invalid parameter");
        }

        // this constructor never completes normally
        throw new NullPointerException();
    }

    /**
     * The device ID is looked up once for printing and once for scanning, and each lookup maps
     * type 1 or 2 to a protocol number; any other type throws. For example, type 1 calls
     * selectProtocol(2) and sets printing protocol 0, while type 2 sets printing protocol 3 and
     * scanning protocol 2 without calling selectProtocol.
     */
    private void setProtocols() {
        int printingType = ImageUtil.getProtocolType(getDeviceId());
        int printingProtocol;
        if (printingType == 1) {
            ImageUtil.selectProtocol(2);
            printingProtocol = 0;
        } else if (printingType == 2) {
            printingProtocol = 3;
        } else {
            throw new IllegalArgumentException("unknown protocol");
        }
        setProtocolPrinting(printingProtocol);

        int scanningType = ImageUtil.getProtocolType(getDeviceId());
        int scanningProtocol;
        if (scanningType == 1) {
            ImageUtil.selectProtocol(3);
            scanningProtocol = 0;
        } else if (scanningType == 2) {
            scanningProtocol = 2;
        } else {
            throw new IllegalArgumentException("unknown protocol");
        }
        setProtocolScanning(scanningProtocol);
    }

    /**
     * Returns 0 on success and -5 on failure. Protocols are chosen first, so an unknown protocol
     * type throws IllegalArgumentException before any parsing runs.
     */
    public int parseCapabilities() {
        setProtocols();

        // XMLを未パースの状態に巻き戻す
        mXmlCapEisParsed = false;
        mXmlConfDeviceParsed = false;
        mXmlCapDeviceParsed = false;
        mXmlConfPrintParsed = false;
        mXmlCapPrintParsed = false;

        // パースの実行
        parseXmlCapPrintIfNecessary(1);
        parseXmlCapDeviceIfNecessary();

        parseXmlCapEisIfNecessary();

        parseXmlConfPrintIfNecessary(1);
        parseXmlConfDeviceIfNecessary();

        // An input bin value of 39 anywhere in the capability list makes the result -5, even when
        // every block parsed.
        if (getCapPrint() != null && getCapPrint().availableInputBinSettings != null) {
            for (int availableMediaSetting : getCapPrint().availableInputBinSettings) {
                if (availableMediaSetting == 39) {
                    return -5;
                }
            }
        }


        // The EIS flag is not part of this check, so a failed EIS parse alone does not turn the
        // result into -5.
        if (mXmlCapPrintParsed && mXmlConfPrintParsed && mXmlCapDeviceParsed && mXmlConfDeviceParsed) {
            return 0;
        }

        return -5;
    }

    @Override
    public int applyDefaultDeviceSettings() {
        if (getCapPrint() != null) {
            if (getCapPrint().jpegpage) {
                setPrintFormat(3);
            } else if (getCapPrint().jpeg) {
                setPrintFormat(2);
            } else {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int applyDefaultFunctionSettings() {
        if (applyDefaultImgPrintSettings() != 0
                || applyDefaultDocPrintSettings() != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Each getAvailable* list getter returns null both when no capability is loaded and, through
     * convertToList, when the capability's array is null or empty.
     */
    @Nullable
    public List<Integer> getAvailablePrintMediaSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        if (cap != null) {
            return convertToList(cap.availableMediaSettings);
        }
        return null;
    }

    @Override
    public List<CLSSPaperSizeInfo> getAvailablePrintSizeDetails() {
        return Arrays.asList(getCapPrint().sizeinfo);
    }

    @Override
    @Nullable
    public List<Integer> getAvailablePrintSizeSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        return cap != null ? convertToList(cap.availableSizeSettings) : null;
    }

    @Nullable
    public List<Integer> getAvailablePrintInputBinSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        return cap != null ? convertToList(cap.availableInputBinSettings) : null;
    }

    @Nullable
    public List<Integer> getAvailablePrintLoadMediaTypeSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        return cap != null ? convertToList(cap.availableLoadMediaTypeSettings) : null;
    }

    @Nullable
    public List<Integer> getAvailablePrintQualitySettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        return cap != null ? convertToList(cap.availableQualitySettings) : null;
    }

    @Nullable
    public List<Integer> getAvailablePrintPaperGapSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        return cap != null ? convertToList(cap.availablePaperGapSettings) : null;
    }

    @Nullable
    public List<Integer> getAvailablePrintColorSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        if (cap != null) {
            return convertToList(cap.availableColorSettings);
        }
        return null;
    }

    @Nullable
    public List<Integer> getAvailablePrintBorderSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        if (cap != null) {
            return convertToList(cap.availableBorderSettings);
        }
        return null;
    }

    @Nullable
    public List<Integer> getAvailablePrintDuplexSettings() {
        CLSSCapabilityResponsePrint cap = getCapPrint();
        if (cap != null) {
            return convertToList(cap.availableDuplexSettings);
        }
        return null;
    }

    /**
     * Boxes each int in order into a new list. A null or zero-length array gives null rather than
     * an empty list, so callers test for null only.
     */
    private List<Integer> convertToList(@Nullable int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int value : array) {
            list.add(value);
        }
        return list;
    }

    /**
     * Returns 65535 when no print configuration is loaded, otherwise the configured colour mode as
     * is.
     */
    public int getConfColormode() {
        CLSSPrintSettingsInfo printSetting = getConfPrint();
        if (printSetting == null) {
            return 65535;
        }

        return printSetting.colormode;
    }

    public int applyDefaultImgPrintSettings() {
        return applyDefaultPrintSettings(true);
    }

    public int applyDefaultDocPrintSettings() {
        return applyDefaultPrintSettings(false);
    }

    /**
     * Returns -1 without touching the target settings when configuration or capability is missing
     * or either size or media table is empty. Otherwise it always returns 0, even when a helper
     * below throws.
     */
    private int applyDefaultPrintSettings(boolean isImage) {
        CLSSPrintSettingsInfo configPrintSetting = getConfPrint();
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (configPrintSetting == null || capPrint == null
                || capPrint.sizeinfo == null || capPrint.mediainfo == null
                || capPrint.sizeinfo.length == 0 || capPrint.mediainfo.length == 0) {
            return -1;
        }

        // Writes into the shared object held by this device, so callers holding the result of
        // getImgPrintSettings or getDocPrintSettings see the changes.
        final PrintSettings printSettings = isImage ? mImgPrintSettings : mDocPrintSettings;
        printSettings.copies = 1;
        printSettings.paperSize = configPrintSetting.papersize;
        printSettings.media = configPrintSetting.mediatype;
        printSettings.border = configPrintSetting.borderlessprint;
        printSettings.color = configPrintSetting.colormode;
        printSettings.duplex = configPrintSetting.duplexprint;
        printSettings.autoSetting = 1;
        printSettings.quality = configPrintSetting.quality;
        printSettings.inputBin = configPrintSetting.inputbin;
        printSettings.paperGap = configPrintSetting.papergap;
        printSettings.loadMediaType = configPrintSetting.loadmediatype;
        printSettings.multitrayType = configPrintSetting.multitraytype;
        printSettings.multitrayPos = configPrintSetting.multitraypos;
        // These four start at 65535 and are refined below only for the mode that uses them: image
        // correction and sharpness for images, print scaling for documents.
        printSettings.imageCorrection = 65535;
        printSettings.sharpness = 65535;
        printSettings.printScaling = 65535;
        printSettings.borderlessExtension = 65535;

        // Document printing ignores the configured size and media: size becomes 1 on letter models
        // and 4 otherwise, and media becomes 1.
        if (!isImage) {
            printSettings.paperSize = isLetterModel() ? 1 : 4;
            printSettings.media = 1;
        }

        // If either size or media is 65535, both are replaced by the first table entries. For
        // example, configured size 65535 with media 2 gives skip true, so media 2 is discarded
        // along with the size and both come from index 0.
        boolean skip = printSettings.paperSize == 65535
                ? true
                : false;
        skip |= printSettings.media == 65535;

        if (skip) {
            printSettings.paperSize = capPrint.sizeinfo[0].papersizeID;
            printSettings.media = capPrint.mediainfo[0].papertypeID;
        }

        try {
            // Border, colour and duplex are refined only when their copied value is not 65535. The
            // border request is 2 for images and 1 for documents rather than the configured
            // border.
            if (printSettings.border != 65535) {
                printSettings.border = getDefaultBorderSetting(printSettings.paperSize, printSettings.media, isImage ? 2 : 1);
            }

            if (printSettings.color != 65535) {
                printSettings.color = getDefaultColorSetting(printSettings.media, printSettings.color);
            }

            if (printSettings.duplex != 65535) {
                printSettings.duplex = getDefaultDuplexSetting(printSettings.paperSize, printSettings.media, printSettings.duplex);
            }

            if (isImage) {
                printSettings.imageCorrection = getDefaultImageCorrection(isImage, 2);
                printSettings.sharpness = getDefaultSharpness(isImage, 2);
            } else {
                printSettings.printScaling = getDefaultPrintScaling(1);
            }
            // Uses the border chosen above, so the extension stays 65535 unless the border ended
            // up as 2.
            printSettings.borderlessExtension = getDefaultBorderlessExtension(printSettings.border, 3);

        } catch (Exception e) {
            e.toString();

            // Any failure in the chain resets these six fields to 65535, but printScaling keeps
            // whatever value it had reached.
            printSettings.border = 65535;
            printSettings.color = 65535;
            printSettings.duplex = 65535;
            printSettings.imageCorrection = 65535;
            printSettings.sharpness = 65535;
            printSettings.borderlessExtension = 65535;
        }

        return 0;
    }

    /**
     * Null settings throw, and zero or negative copies or a missing capability give false before
     * the library check is reached.
     */
    public boolean isPrintableSettings(PrintSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings cannot be null");
        }

        if (settings.copies <= 0) {
            return false;
        }

        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null) {
            return false;
        }

        int printFormat = 1;

        // Fields that PrintSettings does not carry are filled with fixed values, and print format
        // 1 is passed together with the raw capability XML.
        CLSSPrintSettingsInfo conf = new CLSSPrintSettingsInfo();
        conf.set(settings.paperSize, settings.media, settings.border, settings.color,
                settings.duplex, settings.quality, settings.inputBin, settings.paperGap,
                settings.loadMediaType, settings.multitrayType, settings.multitrayPos,
                0xffff, 0xffff, 0xffff, settings.colorModeIntent, 0xffff, Integer.MAX_VALUE,
                Integer.MAX_VALUE, 4294967295L, 4294967295L,
                0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 4294967295L,
                4294967295L, settings.imageCorrection,
                settings.sharpness, settings.printScaling, settings.borderlessExtension);

        return capPrint.isPrintableSettings(conf, printFormat, mXmlCapPrint);
    }

    /**
     * Converts a paper size ID into its index in sizeinfo by linear search, taking the first
     * match. For example, IDs [4, 1, 5] and a request of 1 give 1, while a request of 7 throws. It
     * reads getCapPrint() directly, so callers check the capability first.
     */
    public int getSizeID(int sizeID_userSetting) throws Exception {
        int i;
        for (i = 0; i < getCapPrint().sizeinfo.length; i++) {
            if (getCapPrint().sizeinfo[i].papersizeID == sizeID_userSetting)
                break;
        }

        if (i == getCapPrint().sizeinfo.length)
            throw new Exception();

        return i;
    }

    /**
     * Same search over mediainfo by papertypeID, returning the index of the first matching entry
     * or throwing when no entry matches.
     */
    public int getMediaID(int mediaID_userSetting) throws Exception {
        int i;
        for (i = 0; i < getCapPrint().mediainfo.length; i++) {
            if (getCapPrint().mediainfo[i].papertypeID == mediaID_userSetting)
                break;
        }

        if (i == getCapPrint().mediainfo.length)
            throw new Exception();

        return i;
    }

    /**
     * Returns false for a missing capability or tables, negative IDs, or IDs not found in the
     * tables. If the media lists no duplex values, only 65535 is accepted.
     */
    private boolean supportsPrintDuplexSetting(int sizeId_respectUserSetting,
                                               int mediaId_respectUserSetting, int duplex_userSetting) {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null || capPrint.sizeinfo == null || capPrint.mediainfo == null
                || sizeId_respectUserSetting < 0) {
            return false;
        }

        if (mediaId_respectUserSetting < 0) {
            return false;
        }

        int sizeID;
        int mediaID;
        try {
            sizeID = getSizeID(sizeId_respectUserSetting);
            mediaID = getMediaID(mediaId_respectUserSetting);
        } catch (Exception e) {
            return false;
        }

        if (capPrint.mediainfo[mediaID].duplexID == null
                || capPrint.mediainfo[mediaID].duplexID.length == 0) {
            return duplex_userSetting == 65535;
        }

        for (int i = 0; i < capPrint.mediainfo[mediaID].duplexID.length; i++) {
            if (capPrint.mediainfo[mediaID].duplexID[i] == duplex_userSetting) {
                // Values 65535 and 1 need only to appear in the media's list; any other listed
                // value also needs nonzero duplex length and width for the size.
                if (duplex_userSetting == 65535 ||
                        duplex_userSetting == 1) {
                    return true;
                }

                if (capPrint.sizeinfo[sizeID].duplexprintLength == 0
                        || capPrint.sizeinfo[sizeID].duplexprintWidth == 0) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    private boolean supportsPrintBorderSetting(int sizeid_respectUserSetting,
                                               int mediaid_respectUserSetting, int border_userSetting) {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null || capPrint.sizeinfo == null ||
                capPrint.mediainfo == null || sizeid_respectUserSetting < 0) {
            return false;
        }

        if (mediaid_respectUserSetting < 0) {
            return false;
        }

        int sizeID;
        int mediaID;
        try {
            sizeID = getSizeID(sizeid_respectUserSetting);
            mediaID = getMediaID(mediaid_respectUserSetting);
        } catch (Exception e) {
            return false;
        }

        // A mode counts as possible only when the size has nonzero length and width for it and the
        // media marks it available.
        boolean borderless = capPrint.sizeinfo[sizeID].borderlessprintLength != 0
                && capPrint.sizeinfo[sizeID].borderlessprintWidth != 0
                && capPrint.mediainfo[mediaID].borderlessprintAvailable;

        boolean border = capPrint.sizeinfo[sizeID].borderprintLength != 0
                && capPrint.sizeinfo[sizeID].borderprintWidth != 0
                && capPrint.mediainfo[mediaID].borderprintAvailable;

        // Requests 2 and 1 test borderless and bordered respectively, 65535 is accepted only when
        // neither mode is possible, and any other value is false.
        if (border_userSetting == 2) {
            return borderless;
        } else if (border_userSetting == 1) {
            return border;
        } else if (border_userSetting == 65535) {
            if (!(borderless || border)) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Only media matters here; a media with no colour list accepts 65535 alone, otherwise the
     * request must appear in its list.
     */
    private boolean supportsPrintColorSetting(int mediaId_respectUserSetting,
                                              int color_userSetting) {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null || capPrint.mediainfo == null) {
            return false;
        }

        if (mediaId_respectUserSetting < 0) {
            return false;
        }

        int mediaID;
        try {
            mediaID = getMediaID(mediaId_respectUserSetting);
        } catch (Exception e) {
            return false;
        }

        if (capPrint.mediainfo[mediaID].colormodeID == null
                || capPrint.mediainfo[mediaID].colormodeID.length == 0) {
            return color_userSetting == 65535;
        }

        for (int i = 0; i < capPrint.mediainfo[mediaID].colormodeID.length; i++) {
            if (capPrint.mediainfo[mediaID].colormodeID[i] == color_userSetting) {
                return true;
            }
        }

        return false;
    }

    /**
     * Throws when the capability or tables are missing, an ID is negative or not found, or the
     * request itself is 65535. applyDefaultPrintSettings checks for 65535 before calling.
     */
    public int getDefaultDuplexSetting(int sizeId_respectUserSetting,
                                       int mediaId_respectUserSetting, int duplex_userSetting) throws Exception {
        if (getCapPrint() == null || getCapPrint().sizeinfo == null ||
                getCapPrint().mediainfo == null ||
                sizeId_respectUserSetting < 0 || mediaId_respectUserSetting < 0 ||
                duplex_userSetting == 65535) {
            throw new Exception();
        }

        int sizeID = getSizeID(sizeId_respectUserSetting);
        int mediaID = getMediaID(mediaId_respectUserSetting);

        // A media with no duplex list, an empty list, or a list whose first entry is 65535 gives
        // 65535 for any request.
        if (getCapPrint().mediainfo[mediaID].duplexID == null) {
            return 65535;
        }

        if (getCapPrint().mediainfo[mediaID].duplexID.length == 0 ||
                getCapPrint().mediainfo[mediaID].duplexID[0] == 65535) {
            return 65535;
        }

        // A listed request is kept only if the size has nonzero duplex dimensions; otherwise, and
        // when the request is not listed, the result falls back to 1.
        for (int i = 0; i < getCapPrint().mediainfo[mediaID].duplexID.length; i++) {
            if (getCapPrint().mediainfo[mediaID].duplexID[i] == duplex_userSetting) {
                if (getCapPrint().sizeinfo[sizeID].duplexprintLength == 0 ||
                        getCapPrint().sizeinfo[sizeID].duplexprintWidth == 0) {
                    return 1;
                }
                return duplex_userSetting;
            }
        }
        return 1;
    }

    /**
     * The requested mode is tried first and the other mode second, each needing nonzero size
     * dimensions and the media's availability flag. For example, request 2 on a size with zero
     * borderless width but usable bordered dimensions gives 1; if neither mode is usable it
     * throws.
     */
    public int getDefaultBorderSetting(int sizeId_respectUserSetting,
                                       int mediaId_respectUserSetting, int border_userSetting) throws Exception {
        if (getCapPrint() == null || getCapPrint().sizeinfo == null ||
                getCapPrint().mediainfo == null ||
                sizeId_respectUserSetting < 0 || mediaId_respectUserSetting < 0) {
            throw new Exception();
        }

        int sizeID = getSizeID(sizeId_respectUserSetting);
        int mediaID = getMediaID(mediaId_respectUserSetting);

        if (border_userSetting == 2) {
            if ((getCapPrint().sizeinfo[sizeID].borderlessprintLength != 0 &&
                    getCapPrint().sizeinfo[sizeID].borderlessprintWidth != 0) &&
                    getCapPrint().mediainfo[mediaID].borderlessprintAvailable) {

                return 2;
            } else if ((getCapPrint().sizeinfo[sizeID].borderprintLength != 0 &&
                    getCapPrint().sizeinfo[sizeID].borderprintWidth != 0) &&
                    getCapPrint().mediainfo[mediaID].borderprintAvailable) {

                return 1;
            } else {
                throw new Exception();
            }
        } else {
            if ((getCapPrint().sizeinfo[sizeID].borderprintLength != 0 &&
                    getCapPrint().sizeinfo[sizeID].borderprintWidth != 0) &&
                    getCapPrint().mediainfo[mediaID].borderprintAvailable) {

                return 1;
            } else if ((getCapPrint().sizeinfo[sizeID].borderlessprintLength != 0 &&
                    getCapPrint().sizeinfo[sizeID].borderlessprintWidth != 0) &&
                    getCapPrint().mediainfo[mediaID].borderlessprintAvailable) {

                return 2;
            } else {
                throw new Exception();
            }
        }
    }

    /**
     * Returns the request if the media's colour list contains it, otherwise the first listed
     * value. For example, list [2, 1] with request 3 gives 2; an empty or null list gives 65535.
     */
    public int getDefaultColorSetting(int mediaId_respectUserSetting,
                                      int color_userSetting) throws Exception {
        if (getCapPrint() == null || getCapPrint().mediainfo == null ||
                mediaId_respectUserSetting < 0) {
            throw new Exception();
        }

        int mediaID = getMediaID(mediaId_respectUserSetting);

        if (getCapPrint().mediainfo[mediaID].colormodeID == null ||
                getCapPrint().mediainfo[mediaID].colormodeID.length == 0) {
            return 65535;
        }

        for (int i = 0; i < getCapPrint().mediainfo[mediaID].colormodeID.length; i++) {
            if (getCapPrint().mediainfo[mediaID].colormodeID[i] == color_userSetting) {
                return color_userSetting;
            }
        }
        return getCapPrint().mediainfo[mediaID].colormodeID[0];
    }

    /**
     * Throws on a missing capability or photo block, or on a request of 65535. A first table entry
     * of 65535, or a non-image caller, gives 65535; otherwise the request is kept if listed, else
     * the first entry is used.
     */
    public int getDefaultImageCorrection(boolean isImage, int imageCorrection) throws Exception {
        if (getCapPrint() == null
                || getCapPrint().imageProcessPhoto == null
                || imageCorrection == 65535) {
            throw new Exception();
        }

        if (getCapPrint().imageProcessPhoto.imagecorrection[0] == 65535) {
            return 65535;
        }

        if (isImage) {
            for (int i = 0; i < getCapPrint().imageProcessPhoto.imagecorrection.length; i++) {
                if (getCapPrint().imageProcessPhoto.imagecorrection[i] == imageCorrection) {
                    return imageCorrection;
                }
            }
            return getCapPrint().imageProcessPhoto.imagecorrection[0];

        } else {
            return 65535;
        }
    }

    /**
     * Same selection as image correction, applied to the sharpness table of the photo
     * image-process block.
     */
    public int getDefaultSharpness(boolean isImage, int sharpness) throws Exception {
        if (getCapPrint() == null
                || getCapPrint().imageProcessPhoto == null
                || sharpness == 65535) {
            throw new Exception();
        }

        if (getCapPrint().imageProcessPhoto.sharpness[0] == 65535) {
            return 65535;
        }

        if (isImage) {
            for (int i = 0; i < getCapPrint().imageProcessPhoto.sharpness.length; i++) {
                if (getCapPrint().imageProcessPhoto.sharpness[i] == sharpness) {
                    return sharpness;
                }
            }
            return getCapPrint().imageProcessPhoto.sharpness[0];

        } else {
            return 65535;
        }
    }

    /**
     * Needs only the capability: without fit-to-paper support, or for any request other than 1 or
     * 2, the result is 65535; otherwise the request is returned unchanged.
     */
    public int getDefaultPrintScaling(int printScaling) throws Exception {
        if (getCapPrint() == null) {
            throw new Exception();
        }

        if (!getCapPrint().availableFitToPaper) {
            return 65535;
        }

        if (printScaling == 2
                || printScaling == 1) {
            return printScaling;
        } else {
            return 65535;
        }
    }

    /**
     * Throws when there is no border table. The result is 65535 unless the first extension entry
     * is not 65535 and the border is 2; then the request is kept if some entry matches it, else
     * the first entry's extension is used. For example, entries [1, 3] with request 3 give 3.
     */
    public int getDefaultBorderlessExtension(int border, int borderlessExtension) throws Exception {
        if (getCapPrint() == null || getCapPrint().borderInfo == null) {
            throw new Exception();
        }

        if (getCapPrint().borderInfo[0].extension == 65535) {
            return 65535;
        }

        if (border != 2) {
            return 65535;
        }

        int index;
        for (index = 0; index < getCapPrint().borderInfo.length; index++) {
            if (getCapPrint().borderInfo[index].extension == borderlessExtension) {
                break;
            }
        }

        if (index == getCapPrint().borderInfo.length) {
            return getCapPrint().borderInfo[0].extension;
        } else {
            return borderlessExtension;
        }
    }

    /**
     * Returned by getInt when no version key is stored, so data without a version takes the full
     * migration path below.
     */
    public static final int UNKNOWN_VERSION = 0;

    /**
     * Fills the annotated fields from unprefixed keys and then migrates data written under an
     * older SDK version.
     */
    @Override
    public void load(SharedPreferences prefs) {
        super.load(prefs);

        if (prefs == null) {
            throw new IllegalArgumentException("prefs and printer cannot be null");
        }

        ImageUtil.loadPreferencesIntoObject(prefs, "", this);

        convertObsoletePreferences(prefs);
    }

    private void convertObsoletePreferences(SharedPreferences prefs) {
        int savedVersion = prefs.getInt(PREF_PRINTER_SDK_VERSION, UNKNOWN_VERSION);

        // Data already at 2840 is left alone. Any other value, higher ones included, is parsed
        // again and rewritten, and only values below 2300 also get fresh defaults. For example, 0
        // gets both steps, while 2500 is parsed but keeps its stored settings.
        if (savedVersion == 2840) {
            return;
        }

        parseCapabilities();

        if (savedVersion < 2300) {
            applyDefaultFunctionSettings();
        }

        encryptAllSerialnumber();
        // The version is stamped before the object is saved, so even if that save fails, the next
        // load already treats the data as current.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_PRINTER_SDK_VERSION, 2840);
        editor.apply();

        ImageUtil.saveObjectToPreferences(prefs, this);
    }

    @Override
    public void save(SharedPreferences prefs) {
        super.save(prefs);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_PRINTER_SDK_VERSION, 2840);
        editor.apply();
    }

    public PrintSettings getImgPrintSettings() {
        return mImgPrintSettings;
    }

    public PrintSettings getDocPrintSettings() {
        return mDocPrintSettings;
    }

    public int getScannerType() {
        return mScannerType;
    }

    public void setScannerType(int scannerType) {
        mScannerType = scannerType;
    }

    /**
     * Writes through a separate ImageUtil routine from the one load and convertObsoletePreferences
     * use.
     */
    public void saveFunctionSettings(SharedPreferences prefs) {
        ImageUtil.saveObjectToPreferencesAlt(prefs, this);
    }

    /**
     * Hashes "modelName_macAddress" as bytes in the platform default charset and returns the
     * 32-character lowercase hex MD5, or null if MD5 is unavailable. Each byte is masked with 0xFF
     * before formatting, so byte -1 becomes 255 and prints as "ff" rather than a negative number.
     */
    @Override
    public String getDeviceHash() {
        StringBuilder deviceKeyConcatenatedBuilder = new StringBuilder();
        deviceKeyConcatenatedBuilder.append(getModelName());
        deviceKeyConcatenatedBuilder.append("_");
        deviceKeyConcatenatedBuilder.append(getMacAddress());
        String deviceKeyConcatenated = deviceKeyConcatenatedBuilder.toString();

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.update(deviceKeyConcatenated.getBytes());

        StringBuilder md5HexBuilder = new StringBuilder();
        byte[] digest = md.digest();
        for (byte b : digest) {
            md5HexBuilder.append(String.format("%1$02x", b & 0xFF));
        }
        return md5HexBuilder.toString();
    }

    /**
     * Converts the stored MAC address string into bytes through ImageUtil.
     */
    @Override
    public byte[] getMacAddressBinary() {
        return ImageUtil.macStringToBytes(getMacAddress());
    }
}
