/*
 * Decides whether the paper-setting manual dialog appears and what it says, and builds the
 * load-paper help address. Mode, printer and two flags live in static CacheSettings fields, so
 * every instance shares them. Per-model flags live in the preferences repository, under keys
 * joined with the current short model name. Both dialog methods require the current model info to
 * be an IjCsPrinterExtension with web manual support, and to get past the isImagePrografPrinter
 * check when it is a PrinterDevice. When the dialog shows, its text comes from the state holder.
 */
package app.manual.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import app.velvanex.CopySettingsReader;
import app.velvanex.RepositoryHolder;
import app.cache.CacheSettings;
import app.notice.AppConfig;
import app.cache.panel.ImageSource;
import app.cache.panel.PanelState;
import app.cache.panel.PrinterInfo;
import app.checkbox.model.ManualDialogContent;
import app.print.context.PrinterHelper;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import printer.device.DeviceInfo;

/**
 * マニュアルプレゼンター
 */
public final class ManualPresenter {

    /**
     * Supplies the repository that holds the per-model never-show and shown-once flags.
     */
    public RepositoryHolder preferences;
    /**
     * Source of the current printer info and of the paper texts shown in the dialog.
     */
    public CopySettingsReader stateHolder;

    public ManualPresenter(
            @NonNull RepositoryHolder preferences,
            @NonNull CopySettingsReader stateHolder) {
        this.preferences = preferences;
        this.stateHolder = stateHolder;
    }

    /**
     * 選択されたプリンターのモードを設定します。
     *
     * @param printer 選択されたプリンター
     * @param mode    モード
     */
    public void setPrinterMode(@Nullable DeviceInfo printer, ImageSource mode) {
        // These are static fields of CacheSettings. The state is shared by every presenter
        // instance and lasts until resetManualState.
        CacheSettings.printer = printer;
        CacheSettings.mode = mode;
    }

    /**
     * 用紙のセット方法URLを組み立てます。
     *
     * @return 用紙のセット方法URL
     */
    public String buildLoadPaperUrl() {

        // The printer info is read on every call, so the address follows whichever printer is
        // currently in the copy state.
        final PrinterInfo info = stateHolder.getCopyState();

        String OSV = AppConfig.osVersion();
        // When the model is not an IjCsPrinterExtension, DEV stays empty and RES stays "Unknown";
        // otherwise both come from the model.
        String DEV = "";
        String RES = "Unknown";
        if (info.modelInfo instanceof IjCsPrinterExtension) {
            // Only spaces are encoded: a model name "AB 12" becomes "AB%2012", and other
            // characters pass through unchanged.
            DEV = info.modelInfo.getModelName().replace(" ", "%20");
        }
        if (info.modelInfo instanceof IjCsPrinterExtension) {
            RES = IjCsPrinterExtension.cast(info.modelInfo).getPdrID();
        }

        // Positional specifiers reuse arguments: %1$s (DEV) and %3$s (OSV) each appear three times
        // and %2$s (RES) once, so the argument order DEV, RES, OSV must stay as it is.
        String url = String.format("http://manual-redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=LOADPAPER&OSV=%3$s&DEV=%1$s&RES=%2$s&CNM_SEP=1&OSV=%3$s&DEV=%1$s&CNM_SEP=0&OSV=%3$s&DEV=%1$s", DEV, RES, OSV);
        return url;
    }

    /**
     * 状態のリセット
     */
    public void resetManualState() {
        // Clearing paperSettingChanged makes getDialogState return HIDE until something sets that
        // flag true again.
        CacheSettings.mode = ImageSource.NONE;
        CacheSettings.printer = null;
        CacheSettings.paperSettingChanged = false;
        CacheSettings.autoSettingOn = false;
    }

    /**
     * 用紙設定マニュアルのダイアログを表示しない
     */
    public void suppressDialog() {

        final PrinterInfo info = stateHolder.getCopyState();

        // Stores TRUE under the never-show key for the current short model name. getDialogState
        // reads this same key, so suppression applies per model and is not undone by
        // resetManualState.
        preferences.repository.putValue(
                PrinterHelper.joinWithUnderscore(
                        "key_is_not_showing_paper_setting_manual_dialog_never",
                        info.getShortModelName()
                )
                , Boolean.TRUE
        );
    }

    /**
     * 用紙設定マニュアルのダイアログ状態を返す
     *
     * @return ダイアログの状態
     */
    @NonNull
    public PanelState getDialogState() {

        final PrinterInfo info = stateHolder.getCopyState();
        final ImageSource status = CacheSettings.mode;
        // The local names differ from the flags they read: the dialog needs paperSettingChanged
        // true and autoSettingOn false.
        final boolean dialogEnabled = CacheSettings.paperSettingChanged;
        final boolean dialogSuppressed = CacheSettings.autoSettingOn;
        // A missing entry reads as false, so a model stays eligible until suppressDialog has
        // stored TRUE for it.
        final boolean neverShowManualDialog = preferences.repository.getBoolean(
                PrinterHelper.joinWithUnderscore(
                        "key_is_not_showing_paper_setting_manual_dialog_never",
                        info.getShortModelName()
                ),
                false
        );

        boolean isVisibleDialog = false;

        // Any other model type, including null model info, leaves isVisibleDialog false and yields
        // HIDE.
        if (info.modelInfo instanceof IjCsPrinterExtension) {

            final boolean webManualSupport;

            if (info.modelInfo instanceof IjCsPrinterExtension) {
                webManualSupport = ((IjCsPrinterExtension) info.modelInfo).getWebManualSupport();

            } else {
                webManualSupport = false;

            }

            // A PrinterDevice passes only when isImagePrografPrinter returns false; models of
            // other types pass on web manual support alone.
            if (webManualSupport
                    && (!(info.modelInfo instanceof PrinterDevice)
                    || !((PrinterDevice) info.modelInfo).isImagePrografPrinter()
            )) {

                // 先頭3つの画像ソースのみ対象
                final int ordinal = status.ordinal();
                // Example: with ordinal 1, paperSettingChanged true, autoSettingOn false and no
                // never-show entry, the dialog shows; changing any one of those three conditions
                // hides it.
                if ((ordinal == 0 || ordinal == 1 || ordinal == 2)
                        && dialogEnabled
                        && !dialogSuppressed
                        && !neverShowManualDialog) {

                    isVisibleDialog = true;
                }

            }
        }

        if (isVisibleDialog) {

            final String printerName = info.modelInfo != null
                    ? info.modelInfo.getModelName()
                    : "";
            final String firstText;
            final String secondText;

            // COPY fills the two lines from paper size and paper type; every other qualifying
            // source uses the primary and secondary labels.
            if (status == ImageSource.COPY) {
                firstText = stateHolder.getPaperSize();
                secondText = stateHolder.getPaperType();
            } else {
                firstText = stateHolder.getPrimaryLabel();
                secondText = stateHolder.getSecondaryLabel();
            }

            ManualDialogContent content = new ManualDialogContent(printerName, firstText, secondText);
            return new PanelState(PanelState.PanelVisibility.SHOW, content);
        } else {
            // The hidden state is paired with null content.
            return new PanelState(PanelState.PanelVisibility.HIDE, null);
        }
    }

    /**
     * 用紙設定マニュアルのダイアログ状態を返す（一度目のみ）
     *
     * @return ダイアログの状態
     */
    @NonNull
    public PanelState getShownDialogState() {

        final PrinterInfo info = stateHolder.getCopyState();
        final ImageSource status = CacheSettings.mode;
        // This key is separate from the never-show key and records whether this model has already
        // had the dialog once.
        final boolean hasBeenShownPaperManualDialog = preferences.repository.getBoolean(
                PrinterHelper.joinWithUnderscore(
                        "key_is_shown_paper_setting_manual_dialog",
                        info.getShortModelName()
                ),
                false
        );

        boolean isVisibleDialog = false;

        if (info.modelInfo instanceof IjCsPrinterExtension) {

            final boolean webManualSupport;

            if (info.modelInfo instanceof IjCsPrinterExtension) {
                webManualSupport = ((IjCsPrinterExtension) info.modelInfo).getWebManualSupport();
            } else {
                webManualSupport = false;
            }

            if (webManualSupport
                    && (!(info.modelInfo instanceof PrinterDevice)
                    || !((PrinterDevice) info.modelInfo).isImagePrografPrinter()
            )) {

                // 先頭3つの画像ソースのみ対象
                final int ordinal = status.ordinal();
                // Unlike getDialogState, this check ignores both CacheSettings flags and the
                // never-show entry; only the source ordinal and the shown-once entry matter.
                if ((ordinal == 0 || ordinal == 1 || ordinal == 2)
                        && !hasBeenShownPaperManualDialog) {
                    isVisibleDialog = true;
                }

            }
        }

        if (isVisibleDialog) {

            // The flag is written before SHOW is returned. The first qualifying call for a model
            // returns SHOW, and later calls for that model return HIDE while this entry stays
            // TRUE.
            preferences.repository.putValue(
                    PrinterHelper.joinWithUnderscore(
                            "key_is_shown_paper_setting_manual_dialog",
                            info.getShortModelName()
                    )
                    , Boolean.TRUE
            );

            final String printerName = info.modelInfo != null
                    ? info.modelInfo.getModelName()
                    : "";
            final String firstText;
            final String secondText;

            if (status == ImageSource.COPY) {
                firstText = stateHolder.getPaperSize();
                secondText = stateHolder.getPaperType();
            } else {
                firstText = stateHolder.getPrimaryLabel();
                secondText = stateHolder.getSecondaryLabel();
            }

            ManualDialogContent content = new ManualDialogContent(printerName, firstText, secondText);
            return new PanelState(PanelState.PanelVisibility.SHOW, content);
        } else {
            return new PanelState(PanelState.PanelVisibility.HIDE, null);
        }
    }
}
