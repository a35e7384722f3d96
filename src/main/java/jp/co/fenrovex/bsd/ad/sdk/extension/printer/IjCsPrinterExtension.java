/*
 * Extends the printer record with fields tagged by PrefEntry/PrefField keys and defaults, and
 * turns the parsed print capability into choice lists. getAvailablePrintSettings takes a type's id
 * array from getCapPrint and labels each id through ImageUtil. It then marks the current value,
 * taken from the image or document PrintSettings. applyTrimmingSize uses that list to check a size
 * before it saves the printer through PrinterManager. applyDefaultFunctionSettings chains the
 * inherited defaults, scan defaults derived from the device ID, and copy defaults from
 * CLSSGetCopySettings when capability data exists. The remaining accessors read and write
 * mScanSettings, the copy fields, and the image and document settings objects directly.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import app.device.printer.PrinterManager;
import app.pref.annotation.PrefEntry;
import app.pref.annotation.PrefField;
import app.print.image.ImageUtil;
import app.print.settings.PrintSettings;
import app.print.settings.PrinterDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

/**
 * Category 1 (CS) inkjet printer: the image and document print settings, the scan and copy
 * settings and the Wi-Fi pairing key, stored with the printer's preferences.
 * Setting types: 0 paper size, 1 media type, 2 border, 3 color, 4 duplex, 11 image correction,
 * 12 sharpness, 13 print scaling, 14 borderless extension. 65535 means "no value".
 */
public class IjCsPrinterExtension extends PrinterDevice {

    /**
     * Key of the PrefEntry that holds mScanSettings.
     */
    public static final String PREF_SCAN_SETTINGS = "scan_";

    @PrefEntry(key = PREF_SCAN_SETTINGS)
    public app.printer.core.PrintSettings mScanSettings;

    /**
     * Each defInt matches its field initializer, for example 1 copy, 100 for manual magnification
     * and 65535 for no value.
     */
    @PrefField(defInt = 1, key = "copy_copies")
    public int mCopyCopies = 1;
    @PrefField(defInt = 65535, key = "copy_papersize")
    public int mCopyPaperSize = 65535;
    @PrefField(defInt = 65535, key = "copy_papertype")
    public int mCopyPaperType = 65535;
    @PrefField(defInt = 65535, key = "copy_quality")
    public int mCopyQuality = 65535;
    @PrefField(defInt = 65535, key = "copy_density")
    public int mCopyDensity = 65535;
    @PrefField(defInt = 0, key = "copy_manual_density")
    public int mCopyManualDensity = 0;
    @PrefField(defInt = 65535, key = "copy_magnification")
    public int mCopyMagnification = 65535;
    @PrefField(defInt = 65535, key = "copy_fix_magnification")
    public int mCopyFixMagnification = 65535;
    @PrefField(defInt = 100, key = "copy_manual_magnification")
    public int mCopyManualMagnification = 100;
    @PrefField(key = "copy_password_hash")
    public String mCopyPasswordHash;

    /** Base64 of the pairing key the printer handed out; null before pairing. */
    @PrefField(key = "pairing_key")
    public String mPairingKey;

    @PrefField(key = "has_navigated_infra_setup")
    public boolean mHasNavigatedInfraSetup;

    public IjCsPrinterExtension() {
        super();
        // Created here so the scan accessors have an object to work on from construction.
        mScanSettings = new app.printer.core.PrintSettings();
    }

    /**
     * A plain cast: null stays null, another device type throws ClassCastException.
     */
    public static IjCsPrinterExtension cast(Object device) {
        return (IjCsPrinterExtension) device;
    }

    /**
     * Labels offered for one setting type with the ids behind them; selected indexes both lists.
     */
    public static class SettingOption {
        public int type;
        public ArrayList<String> options = new ArrayList<String>();
        public ArrayList<Integer> ids = new ArrayList<Integer>();
        /**
         * -1 means nothing is selected: getValue then gives 65535 and getSelectedOption gives
         * "error".
         */
        public int selected = -1;

        public SettingOption(int type) {
            this.type = type;
        }

        /** The id of the selected entry, 65535 when nothing is selected. */
        public int getValue(Context context) {
            // Bounds are checked against ids, so any index outside the list yields 65535 instead
            // of an exception.
            if (selected < 0 || selected >= ids.size()) {
                return 65535;
            }
            return ids.get(selected);
        }

        public String getSelectedOption() {
            if (selected < 0 || selected >= options.size()) {
                return "error";
            }
            return options.get(selected);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof SettingOption)) {
                return false;
            }
            SettingOption rhs = (SettingOption) other;
            // Equal only when the selection, the labels and the ids all match.
            return rhs.selected == selected && rhs.options.equals(options) && rhs.ids.equals(ids);
        }

        @Override
        public int hashCode() {
            // Uses only options and selected, which equals also compares, so equal objects get
            // equal hashes.
            return options.hashCode() ^ selected;
        }
    }

    public SettingOption getAvailablePrintSettings(Context context, int type, boolean isImage) {
        // 65535 tells the full overload to take the stored setting.
        return getAvailablePrintSettings(context, type, isImage, 65535);
    }

    /**
     * The choices the printer offers for a setting type, with value selected (65535: the stored
     * setting). A value not offered selects the first choice. Null when the capability is not
     * parsed or offers nothing for the type.
     */
    @Nullable
    public SettingOption getAvailablePrintSettings(Context context, int type, boolean isImage, int value) {
        // Null when there is no parsed capability or the type has no case in getAvailableIds.
        int[] available = getAvailableIds(type);
        if (available == null || available.length == 0) {
            return null;
        }
        if (value == 65535) {
            // isImage chooses between the image and the document settings as the source of the
            // current value.
            value = getSetting(isImage ? mImgPrintSettings : mDocPrintSettings, type);
        }
        SettingOption option = new SettingOption(type);
        for (int id : available) {
            String label;
            try {
                // An id whose label lookup throws or returns null is skipped. options and ids
                // therefore stay index-aligned and may be shorter than available.
                label = ImageUtil.getLabelForCode(context, type, id, isImage);
            } catch (Exception e) {
                label = null;
            }
            if (label == null) {
                continue;
            }
            if (id == value) {
                // The size before the add is the index this entry gets. With available {4, 7, 9},
                // no label for 4 and value 9, the lists hold 7 and 9 and selected is 1.
                option.selected = option.options.size();
            }
            option.options.add(label);
            option.ids.add(id);
        }
        // If no id got a label, the result is the same null as for a missing capability.
        if (option.options.isEmpty()) {
            return null;
        }
        if (option.selected < 0) {
            // A value not offered, including a stored 65535, falls back to the first labeled id.
            option.selected = 0;
        }
        return option;
    }

    @Nullable
    private int[] getAvailableIds(int type) {
        // Null until the printer's capability has been parsed.
        CLSSCapabilityResponsePrint cap = getCapPrint();
        if (cap == null) {
            return null;
        }
        // Only the type codes listed below map to capability arrays; every other code returns
        // null.
        switch (type) {
            case 0:
                return cap.availableSizeSettings;
            case 1:
                return cap.availableMediaSettings;
            case 2:
                return cap.availableBorderSettings;
            case 3:
                return cap.availableColorSettings;
            case 4:
                return cap.availableDuplexSettings;
            case 11:
                return cap.availablePhotoImagecorrectionSettings;
            case 12:
                return cap.availablePhotoSharpnessSettings;
            case 13:
                return cap.availablePrintscalingSettings;
            case 14:
                return cap.availableBorderlessextensionSettings;
            default:
                return null;
        }
    }

    /**
     * Reads the stored value for the same type codes; any other code gives 65535.
     */
    private static int getSetting(PrintSettings settings, int type) {
        switch (type) {
            case 0:
                return settings.paperSize;
            case 1:
                return settings.media;
            case 2:
                return settings.border;
            case 3:
                return settings.color;
            case 4:
                return settings.duplex;
            case 11:
                return settings.imageCorrection;
            case 12:
                return settings.sharpness;
            case 13:
                return settings.printScaling;
            case 14:
                return settings.borderlessExtension;
            default:
                return 65535;
        }
    }

    /**
     * Sets the image paper size to the trimming size and saves the printer, only when the printer
     * offers that size; returns whether it did.
     */
    public static boolean applyTrimmingSize(Context context, IjCsPrinterExtension printer, int size) {
        if (context == null || printer == null) {
            throw new IllegalArgumentException();
        }
        // Passing size as the value selects it when the printer offers it; otherwise the first
        // choice is selected.
        SettingOption sizes = printer.getAvailablePrintSettings(context, 0, true, size);
        // If size is not offered, the selection falls back to entry 0, whose id differs from size,
        // so nothing is changed or saved.
        if (sizes == null || sizes.getValue(context) != size) {
            return false;
        }
        printer.setImgPrintPaperSize(size);
        // Saved only after the new size is set, so the stored printer record carries it.
        new PrinterManager(context).savePrinter(printer);
        return true;
    }

    /**
     * The network to bind for talking to this printer: 0 the default network (USB), 1 Wi-Fi.
     */
    public int bindNetWorkType() {
        // Any interface other than USB maps to 1.
        return getInterfaceType() == INTERFACE_TYPE_USB ? 0 : 1;
    }

    /** Registered through the printer's own access point rather than the home network. */
    public boolean isEasyRegistration() {
        return getConnectionType() == CONNECTION_TYPE_AP;
    }

    /** The printer's Bluetooth LE address is bonded with this device. */
    public boolean isLeBonded() {
        String address = getBluetoothAddress();
        // getDefaultAdapter returns null on hardware without Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (TextUtils.isEmpty(address) || adapter == null) {
            return false;
        }
        try {
            // Listing bonded devices can throw SecurityException without Bluetooth permission, and
            // that case counts as not bonded.
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Compared ignoring case, so "aa:bb…" and "AA:BB…" match.
                if (address.equalsIgnoreCase(device.getAddress())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }

    public boolean hasNavigatedInfraSetup() {
        return mHasNavigatedInfraSetup;
    }

    public void setHasNavigatedInfraSetup(boolean navigated) {
        mHasNavigatedInfraSetup = navigated;
    }

    @Nullable
    public byte[] getPairingKey() {
        // NO_WRAP on both sides keeps the stored string on one line and decodes it back to the
        // same bytes; null stays null.
        return mPairingKey == null ? null : Base64.decode(mPairingKey, Base64.NO_WRAP);
    }

    public void setPairingKey(@Nullable byte[] key) {
        // Passing null clears the stored key.
        mPairingKey = key == null ? null : Base64.encodeToString(key, Base64.NO_WRAP);
    }

    // scan settings

    public app.printer.core.PrintSettings getScanSettings() {
        // Returns the held object itself, so changes made through it show in the getters below.
        return mScanSettings;
    }

    public int getScanType() {
        return mScanSettings.jobType;
    }

    public void setScanType(int value) {
        mScanSettings.jobType = value;
    }

    public int getScanColor() {
        return mScanSettings.colorMode;
    }

    public void setScanColor(int value) {
        mScanSettings.colorMode = value;
    }

    public int getScanPaperSizeForBook() {
        return mScanSettings.bookMode;
    }

    public void setScanPaperSizeForBook(int value) {
        mScanSettings.bookMode = value;
    }

    public int getScanPaperSizeForAdf() {
        return mScanSettings.adfMode;
    }

    public void setScanPaperSizeForAdf(int value) {
        mScanSettings.adfMode = value;
    }

    public int getScanDuplex() {
        return mScanSettings.duplexMode;
    }

    public void setScanDuplex(int value) {
        mScanSettings.duplexMode = value;
    }

    public int getScanFormat() {
        return mScanSettings.formatMode;
    }

    public void setScanFormat(int value) {
        mScanSettings.formatMode = value;
    }

    /**
     * Scanner type from the device ID's SCN field (a list of the scanner's features): none 0,
     * platen 1, with an ADF 2, with a duplex ADF 3. Scan defaults: JPEG, document, colour, A4
     * (Letter on letter models), duplex off.
     */
    public void applyDefaultScanSettings() {
        // The SCN value is upper-cased and split on ","; tokens are not trimmed. "platen,adf"
        // gives 2, any token "DUPLEX" gives 3, SCN present without either gives 1, and no SCN
        // gives 0.
        String scanner = ImageUtil.getParamValue(getDeviceId(), "SCN");
        int type = 0;
        if (scanner != null) {
            List<String> features = Arrays.asList(scanner.toUpperCase(Locale.ENGLISH).split(","));
            type = features.contains("DUPLEX") ? 3 : features.contains("ADF") ? 2 : 1;
        }
        setScannerType(type);
        setScanFormat(0);
        setScanType(0);
        setScanColor(0);
        // Book and ADF sizes use different codes, and both depend on isLetterModel.
        setScanPaperSizeForBook(isLetterModel() ? 12 : 11);
        setScanPaperSizeForAdf(isLetterModel() ? 1 : 0);
        setScanDuplex(0);
    }

    // copy settings

    /**
     * The print defaults, the scanner the device ID names with the scan defaults, then the copy
     * settings the model's copy table marks as selected (copy types 1 size, 2 paper type, 3
     * magnification, 4 fixed ratio, 6 density, 8 quality).
     */
    @Override
    public int applyDefaultFunctionSettings() {
        // The inherited defaults run first, and their result is returned unchanged after the scan
        // and copy defaults.
        int result = super.applyDefaultFunctionSettings();
        applyDefaultScanSettings();
        // A record without capability data (e.g. a Wi-Fi Direct printer not yet queried) has no
        // paper region for the copy table yet.
        CLSSCopySettings defaults = getCapDevice() == null ? null
                : new CLSSGetCopySettings(getModelName(), isLetterModel()).getDefaultSettings();
        // Without capability data the copy fields keep their current values.
        if (defaults != null) {
            // The copy count, manual density and manual magnification are not reset here.
            mCopyPaperSize = defaults.getSelectedValue(1);
            mCopyPaperType = defaults.getSelectedValue(2);
            mCopyMagnification = defaults.getSelectedValue(3);
            mCopyFixMagnification = defaults.getSelectedValue(4);
            mCopyDensity = defaults.getSelectedValue(6);
            mCopyQuality = defaults.getSelectedValue(8);
        }
        return result;
    }

    public int getCopyCopies() {
        return mCopyCopies;
    }

    public void setCopyCopies(int value) {
        mCopyCopies = value;
    }

    public int getCopyPaperSize() {
        return mCopyPaperSize;
    }

    public void setCopyPaperSize(int value) {
        mCopyPaperSize = value;
    }

    public int getCopyPaperType() {
        return mCopyPaperType;
    }

    public void setCopyPaperType(int value) {
        mCopyPaperType = value;
    }

    public int getCopyQuality() {
        return mCopyQuality;
    }

    public void setCopyQuality(int value) {
        mCopyQuality = value;
    }

    public int getCopyDensity() {
        return mCopyDensity;
    }

    public void setCopyDensity(int value) {
        mCopyDensity = value;
    }

    public int getCopyManualDensity() {
        return mCopyManualDensity;
    }

    public void setCopyManualDensity(int value) {
        mCopyManualDensity = value;
    }

    public int getCopyMagnification() {
        return mCopyMagnification;
    }

    public void setCopyMagnification(int value) {
        mCopyMagnification = value;
    }

    public int getCopyFixMagnification() {
        return mCopyFixMagnification;
    }

    public void setCopyFixMagnification(int value) {
        mCopyFixMagnification = value;
    }

    public int getCopyManualMagnification() {
        return mCopyManualMagnification;
    }

    public void setCopyManualMagnification(int value) {
        mCopyManualMagnification = value;
    }

    public String getCopyPasswordHash() {
        return mCopyPasswordHash;
    }

    public void setCopyPasswordHash(String hash) {
        mCopyPasswordHash = hash;
    }

    // print settings, image (img) and document (doc)

    @Override public int getImgPrintCopies() { return mImgPrintSettings.copies; }
    /**
     * Each accessor reads or writes one field of mImgPrintSettings or mDocPrintSettings, so image
     * and document settings stay independent.
     */
    @Override public int getDocPrintCopies() { return mDocPrintSettings.copies; }
    @Override public void setImgPrintCopies(int value) { mImgPrintSettings.copies = value; }
    @Override public void setDocPrintCopies(int value) { mDocPrintSettings.copies = value; }

    @Override public int getImgPrintPaperSize() { return mImgPrintSettings.paperSize; }
    @Override public int getDocPrintPaperSize() { return mDocPrintSettings.paperSize; }
    @Override public void setImgPrintPaperSize(int value) { mImgPrintSettings.paperSize = value; }
    @Override public void setDocPrintPaperSize(int value) { mDocPrintSettings.paperSize = value; }

    @Override public int getImgPrintMedia() { return mImgPrintSettings.media; }
    @Override public int getDocPrintMedia() { return mDocPrintSettings.media; }
    @Override public void setImgPrintMedia(int value) { mImgPrintSettings.media = value; }
    @Override public void setDocPrintMedia(int value) { mDocPrintSettings.media = value; }

    @Override public int getImgPrintBorder() { return mImgPrintSettings.border; }
    @Override public int getDocPrintBorder() { return mDocPrintSettings.border; }
    @Override public void setImgPrintBorder(int value) { mImgPrintSettings.border = value; }
    @Override public void setDocPrintBorder(int value) { mDocPrintSettings.border = value; }

    @Override public int getImgPrintColor() { return mImgPrintSettings.color; }
    @Override public int getDocPrintColor() { return mDocPrintSettings.color; }
    @Override public void setImgPrintColor(int value) { mImgPrintSettings.color = value; }
    @Override public void setDocPrintColor(int value) { mDocPrintSettings.color = value; }

    @Override public int getImgPrintDuplex() { return mImgPrintSettings.duplex; }
    @Override public int getDocPrintDuplex() { return mDocPrintSettings.duplex; }
    @Override public void setImgPrintDuplex(int value) { mImgPrintSettings.duplex = value; }
    @Override public void setDocPrintDuplex(int value) { mDocPrintSettings.duplex = value; }

    @Override public int getImgPrintAutoSetting() { return mImgPrintSettings.autoSetting; }
    @Override public int getDocPrintAutoSetting() { return mDocPrintSettings.autoSetting; }
    @Override public void setImgPrintAutoSetting(int value) { mImgPrintSettings.autoSetting = value; }
    @Override public void setDocPrintAutoSetting(int value) { mDocPrintSettings.autoSetting = value; }

    @Override public int getImgPrintQuality() { return mImgPrintSettings.quality; }
    @Override public int getDocPrintQuality() { return mDocPrintSettings.quality; }
    @Override public void setImgPrintQuality(int value) { mImgPrintSettings.quality = value; }
    @Override public void setDocPrintQuality(int value) { mDocPrintSettings.quality = value; }

    @Override public int getImgPrintInputBin() { return mImgPrintSettings.inputBin; }
    @Override public int getDocPrintInputBin() { return mDocPrintSettings.inputBin; }
    @Override public void setImgPrintInputBin(int value) { mImgPrintSettings.inputBin = value; }
    @Override public void setDocPrintInputBin(int value) { mDocPrintSettings.inputBin = value; }

    @Override public int getImgPrintPaperGap() { return mImgPrintSettings.paperGap; }
    @Override public int getDocPrintPaperGap() { return mDocPrintSettings.paperGap; }
    @Override public void setImgPrintPaperGap(int value) { mImgPrintSettings.paperGap = value; }
    @Override public void setDocPrintPaperGap(int value) { mDocPrintSettings.paperGap = value; }

    @Override public int getImgPrintLoadMediaType() { return mImgPrintSettings.loadMediaType; }
    @Override public int getDocPrintLoadMediaType() { return mDocPrintSettings.loadMediaType; }
    @Override public void setImgPrintLoadMediaType(int value) { mImgPrintSettings.loadMediaType = value; }
    @Override public void setDocPrintLoadMediaType(int value) { mDocPrintSettings.loadMediaType = value; }

    @Override public void setImgPrintMultiTrayType(int value) { mImgPrintSettings.multitrayType = value; }
    /**
     * Multi-tray type and position have only setters here, for both image and document.
     */
    public void setDocPrintMultiTrayType(int value) { mDocPrintSettings.multitrayType = value; }
    @Override public void setImgPrintMultiTrayPos(int value) { mImgPrintSettings.multitrayPos = value; }
    public void setDocPrintMultiTrayPos(int value) { mDocPrintSettings.multitrayPos = value; }

    @Override public int getImgImagecorrection() { return mImgPrintSettings.imageCorrection; }
    @Override public int getDocImagecorrection() { return mDocPrintSettings.imageCorrection; }
    @Override public void setImgImagecorrection(int value) { mImgPrintSettings.imageCorrection = value; }
    @Override public void setDocImagecorrection(int value) { mDocPrintSettings.imageCorrection = value; }

    @Override public int getImgSharpness() { return mImgPrintSettings.sharpness; }
    @Override public int getDocSharpness() { return mDocPrintSettings.sharpness; }
    @Override public void setImgSharpness(int value) { mImgPrintSettings.sharpness = value; }
    @Override public void setDocSharpness(int value) { mDocPrintSettings.sharpness = value; }

    @Override public int getImgPrintscaling() { return mImgPrintSettings.printScaling; }
    @Override public int getDocPrintscaling() { return mDocPrintSettings.printScaling; }
    @Override public void setImgPrintscaling(int value) { mImgPrintSettings.printScaling = value; }
    @Override public void setDocPrintscaling(int value) { mDocPrintSettings.printScaling = value; }

    @Override public int getImgBorderlessextension() { return mImgPrintSettings.borderlessExtension; }
    @Override public int getDocBorderlessextension() { return mDocPrintSettings.borderlessExtension; }
    @Override public void setImgBorderlessextension(int value) { mImgPrintSettings.borderlessExtension = value; }
    @Override public void setDocBorderlessextension(int value) { mDocPrintSettings.borderlessExtension = value; }

    /**
     * Same-size exists only on the document settings.
     */
    @Override public int getDocSameSize() { return mDocPrintSettings.sameSize; }
    @Override public void setDocSameSize(int value) { mDocPrintSettings.sameSize = value; }
}
