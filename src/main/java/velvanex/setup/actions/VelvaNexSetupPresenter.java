/*
 * Works as a loop across calls. connectAndSetup reads the connector's cmd and either fetches
 * status, or sends the pending command and then fetches status. reportStatus analyses the
 * resulting PrinterStatus and resets cmd to GET_STATUS. sendAutoReply may then call
 * storeSendCommand, which puts a ContentInfo into StoreHolder.pendingCommand and switches cmd to
 * SEND_COMMAND for the next connectAndSetup. The static helpers are the bodies of the small
 * Function, Consumer, Action and BiPredicate adapters in this package.
 */
package velvanex.setup.actions;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import common.util.locale.CountryNames;
import app.print.locale.LocaleNames;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsAutoReply;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;

import app.cache.StoreHolder;
import app.contents.ContentsLoader;
import app.velvanex.AutoReplyMapper;
import app.velvanex.DeviceStatusMapping;
import app.velvanex.ReleaseAction;
import app.velvanex.StatusDeviceMapper;
import app.velvanex.VelvaNexContentsMapper;
import app.velvanex.VelvaNexStatusHandler;
import app.velvanex.StatusMapper;
import app.connection.PrinterConnector;
import app.connection.ReleaseConsumer;
import app.connection.SetConfigSource;
import app.domain.velvanex.model.ContentInfo;
import app.domain.velvanex.model.DefaultItem;
import app.domain.velvanex.model.Flags;
import app.domain.velvanex.model.Item;
import app.domain.velvanex.model.TextLabel;
import app.domain.velvanex.model.ListItem;
import app.domain.velvanex.model.PrinterStatus;
import app.domain.velvanex.model.VelvaNexSetupState;
import app.domain.velvanex.model.StatusCommand;
import app.domain.velvanex.model.StatusInfo;
import app.velvanex.BrariZoUiMapper;
import app.domain.smartgs.repository.SmartGsStatusRepository;

/**
 * Drives the Smart GS setup checks. It maps printer responses to setup states, sends status or
 * SEND_COMMAND requests, and picks auto-reply commands. The casts assume VelvaNexStatusHandler,
 * BrariZoUiMapper and PrinterConnector; any other implementation throws
 * ClassCastException.
 */
public class VelvaNexSetupPresenter {

    /**
     * connectAndSetup calls this synchronously, and only on the SEND_COMMAND branch, before it
     * builds the send Completable.
     */
    public interface Owner {
        // 送信コマンド実行前に呼ばれる
        void onSendCommand();
    }

    /**
     * Its cloudRequest, cast to PrinterConnector, carries the cmd field that decides which branch
     * connectAndSetup takes.
     */
    public SmartGsStatusRepository statusHandler;
    public BrariZoUiMapper uiMapper;
    public PrinterManager printerManager;
    /**
     * Captured once in the constructor from the manager's current printer. A later printer change
     * is not seen unless this public field is reassigned.
     */
    public PrinterDevice printerDevice;

    public VelvaNexSetupPresenter(@NonNull SmartGsStatusRepository repository, @NonNull BrariZoUiMapper mapper) {
        this.statusHandler = repository;
        this.uiMapper = mapper;

        printerManager = new PrinterManager(MyApplication.getAppContext());
        printerDevice = (PrinterDevice) printerManager.getCurrentPrinter();
    }

    /**
     * Example: a response whose setup info has the root tag and an empty main status yields Flags
     * built from (true, true).
     */
    public static Flags buildSetupStatus(CLSSStatusResponseDevice status) {
        return new Flags(status.getSetupInfo().hasRootTag(),
                status.getSetupInfo().getMainStatus().isEmpty());
    }

    /**
     * Example: enabled with checked false gives NOT_COMPLETE_SETUP_FOR_SMART_GS. Not enabled gives
     * INCOMPATIBLE_SMART_GS whatever checked holds.
     */
    public static VelvaNexSetupState toSetupState(Flags flags) {
        if (flags.enabled) {
            return flags.checked ? VelvaNexSetupState.COMPLETE_SETUP_FOR_SMART_GS : VelvaNexSetupState.NOT_COMPLETE_SETUP_FOR_SMART_GS;
        } else {
            return VelvaNexSetupState.INCOMPATIBLE_SMART_GS;
        }
    }

    /**
     * Only COMPLETE_SETUP_FOR_SMART_GS completes. Every error is a plain Throwable, so the message
     * text is the only thing that separates the cases.
     */
    public static void emitSetupError(VelvaNexSetupState state,
                                      CompletableEmitter emitter) {
        switch (state) {
            case COMPLETE_SETUP_FOR_SMART_GS:
                emitter.onComplete();
                break;
            case NOT_COMPLETE_SETUP_FOR_SMART_GS:
                emitter.onError(new Throwable("smart gs is not finished"));
                break;
            case INCOMPATIBLE_SMART_GS:
                emitter.onError(new Throwable("smart gs is not supported"));
                break;
            default:
                emitter.onError(new Throwable("error"));
        }

    }

    /**
     * Deferred: emitSetupError runs on each subscription, not when this method is called.
     */
    public static CompletableSource createErrorFlow(
            VelvaNexSetupState state) {
        return Completable.create(new SetupErrorEmitter(state));
    }

    /**
     * Stores the active network type into networkType; restoreNetworkAfterSearch later passes it
     * back to setDefaultNetwork.
     */
    public static void saveNetworkTypeForSearch(AtomicInteger networkType, Disposable disposable) {
        // The Disposable is not used; only the network type active at this moment is kept.
        networkType.set(PrinterHelper.getActiveNetworkType());
    }

    /**
     * If this runs before the matching save, the AtomicInteger's earlier value is passed to
     * setDefaultNetwork.
     */
    public static void restoreNetworkAfterSearch(AtomicInteger networkType) {
        PrinterHelper.setDefaultNetwork(networkType.get());
    }

    /**
     * Same pairing as above: restoreNetworkAfterConnect later passes this stored network type back
     * to setDefaultNetwork.
     */
    public static void saveNetworkTypeForConnect(AtomicInteger networkType, Disposable disposable) {
        networkType.set(PrinterHelper.getActiveNetworkType());
    }

    /**
     * Same body as the search pair. Each pair needs its own AtomicInteger, or one restore would
     * apply the other's saved type.
     */
    public static void restoreNetworkAfterConnect(AtomicInteger networkType) {
        PrinterHelper.setDefaultNetwork(networkType.get());
    }

    /**
     * Compares describeStatus text only, so statuses that differ in other fields but render the
     * same count as equal. A null status, or a null describeStatus on the first argument, throws
     * NullPointerException.
     */
    public static boolean isSameStatus(PrinterStatus status, PrinterStatus statusLast) {
        return status.describeStatus().equals(statusLast.describeStatus());
    }

    /**
     * Supplies the supportCode of the handler's default state, which reportStatus uses as the
     * analytics label for an error.
     */
    public String getStatusText() {
        return ((VelvaNexStatusHandler) statusHandler).getDefaultState().supportCode;
    }

    /**
     * Example: counts 0, 1 and 2 complete, while 3 errors with a message-less Throwable. A null
     * count throws NullPointerException on unboxing.
     */
    public CompletableSource checkRetryLimit(Integer retryCount) {
        if (retryCount > 2) {
            return Completable.error(new Throwable());
        }
        return Completable.complete();
    }

    public SingleSource fetchStatus(PrinterDevice printerDevice) {
        return uiMapper.observeContentsSize(printerDevice).toSingle();
    }

    public CompletableSource connect(PrinterDevice device) {
        return uiMapper.downloadContents(device);
    }

    /**
     * CheckStatusMapper subscribes to this, and reportStatus also blocks on its first item to
     * inspect the footer.
     */
    public ObservableSource checkStatus(PrinterStatus status) {
        return uiMapper.observeUiModels(status);
    }

    /**
     * Runs the reachability check synchronously and ignores the Disposable. The catch rethrows the
     * same exception unchanged, so an IllegalStateException raised inside isPrinterReachable also
     * propagates.
     */
    public void ensureIpResolved(Disposable disposable) {
        try {
            if (!((PrinterConnector) ((VelvaNexStatusHandler) statusHandler).cloudRequest)
                    .isPrinterReachable(printerDevice)) {
                // 失敗なら IllegalStateException
                throw new IllegalStateException("Resolve ip error");
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Branches on the connector's current cmd. storeSendCommand sets it to SEND_COMMAND
     * and reportStatus resets it to GET_STATUS. A null command throws NullPointerException at the
     * switch.
     */
    public SingleSource connectAndSetup(Owner owner,
                                            Long pollingCount) {

        VelvaNexStatusHandler impl = (VelvaNexStatusHandler) statusHandler;
        PrinterDevice device = printerDevice;
        // Read once per call, so a storeSendCommand that runs after this line affects only the
        // next call.
        StatusCommand command = ((PrinterConnector) impl.cloudRequest).cmd;

        switch (command) {
            case GET_STATUS:
                // Takes the first status emission mapped through DeviceStatusMapping. If the
                // observable completes empty, firstOrError fails with NoSuchElementException.
                return ((PrinterConnector) impl.cloudRequest)
                        .observeStatus(device)
                        .map(new DeviceStatusMapping(impl, command)).firstOrError();
            case SEND_COMMAND:
                // Read before onSendCommand runs, so SetConfigSource sends this captured command
                // even if the owner changes pendingCommand afterwards.
                ContentInfo contents = StoreHolder.pendingCommand;

                owner.onSendCommand();

                // コマンド送信後に Status を取得
                PrinterConnector connector = (PrinterConnector) impl.cloudRequest;
                // On subscription ReleaseConsumer runs before SetConfigSource sends. On
                // completion, the velvanex ReleaseAction from doOnComplete runs before the
                // app.connection ReleaseAction from doFinally. The app.connection one also runs on
                // error or disposal.
                Completable sendCommand = Completable.create(new SetConfigSource(device, contents))
                        .doOnSubscribe(new ReleaseConsumer(connector, device))
                        .doFinally(new app.connection.ReleaseAction(connector, device))
                        .doOnComplete(new ReleaseAction(impl));
                // Subscribed only after the command Completable completes, through andThen. If
                // sending fails, status is never fetched and the Single errors with that failure.
                Observable status = connector.observeStatus(device);
                return sendCommand.andThen(status)
                        .map(new StatusDeviceMapper(impl, command)).firstOrError();
            default:
                // Any other StatusCommand value becomes an error Single here instead of a thrown
                // exception.
                return Single.error(new IllegalStateException(
                        "Printer Connection Type is Illegal..."));
        }
    }

    /**
     * Blocks the calling thread in prepareSetup and, when the status turns to error, again on the
     * first UI model.
     */
    public void reportStatus(PrinterStatus status) {
        // 最初に setupInfo に応じた default コンテンツを取得/保存
        prepareSetup(status);

        // prev is the info already carried in the status and cur is derived fresh. A null prev
        // becomes the literal "null", so a current main status of exactly "null" counts as
        // unchanged.
        StatusInfo prev = status.status;
        StatusInfo cur = status.toStatusInfo();

        String prevStatus;
        if (prev == null) {
            prevStatus = "null";
        } else {
            prevStatus = prev.mainStatus;
        }

        // Analytics fire only on a change. Example: going from "A" to "error" logs the error
        // events, while going from "error" to "error" logs nothing.
        if (!cur.mainStatus.equals(prevStatus)) {
            if (cur.mainStatus.equals("error")) {
                // エラー解析用イベントを送信（ステータス文字列、機種名）
                AnalyticsTracker.logError(this.getStatusText());

                Item pack = (Item) uiMapper.observeUiModels(status).blockingFirst();
                TextLabel label = null;
                // Any Item type other than these two leaves label null, so it is logged as
                // SGSErrorWithContents.
                if (pack instanceof DefaultItem) {
                    label = ((DefaultItem) pack).footer.third;
                } else if (pack instanceof ListItem) {
                    label = ((ListItem) pack).footer.third;
                }
                if (label != null) {
                    // コンテンツなし
                    AnalyticsTracker.getInstance().logEvent(
                            "SGSErrorWithoutContents",
                            getStatusText(),
                            SettingsStore.resolveDisplayName(printerDevice.getModelName()),
                            1L);
                } else {
                    // コンテンツあり
                    AnalyticsTracker.getInstance().logEvent(
                            "SGSErrorWithContents",
                            getStatusText(),
                            SettingsStore.resolveDisplayName(printerDevice.getModelName()),
                            1L);
                }

            } else {
                AnalyticsTracker.logError(cur.mainStatus);
            }
        }

        // The reset must come before sendAutoReply so that an auto-reply's storeSendCommand can
        // override it with SEND_COMMAND. Swapping the order would discard every auto-reply
        // command.
        VelvaNexStatusHandler impl = (VelvaNexStatusHandler) statusHandler;
        ((PrinterConnector) impl.cloudRequest).cmd = StatusCommand.GET_STATUS;
        sendAutoReply(status);
    }

    /**
     * The count is ignored; each call makes a fresh reachability check against the device captured
     * at construction.
     */
    public Boolean pollStatus(Long pollingCount) {
        return ((PrinterConnector)((VelvaNexStatusHandler) statusHandler).cloudRequest)
                .isPrinterReachable(printerDevice);
    }

    /**
     * The result is kept in the static StoreHolder.statusInfo, which every presenter
     * instance shares.
     */
    public final void prepareSetup(PrinterStatus status) {
        // Blocks until loading and both maps finish, and an error from them is thrown here. The
        // result goes to a static field, so it outlives this call and replaces any earlier value.
        StatusInfo contents = (StatusInfo) ((ContentsLoader) uiMapper.repository)
                .loadContents()
                .map(new StatusMapper(status))
                .map(VelvaNexContentsMapper.instance)
                .blockingGet();
        StoreHolder.statusInfo = contents;
    }

    /**
     * These two writes must stay paired, because connectAndSetup chooses SEND_COMMAND from cmd and
     * then takes the command from pendingCommand.
     */
    public void storeSendCommand(ContentInfo content) {
        VelvaNexStatusHandler impl = (VelvaNexStatusHandler) statusHandler;
        StoreHolder.pendingCommand = content;
        ((PrinterConnector) impl.cloudRequest).cmd = StatusCommand.SEND_COMMAND;
    }

    /**
     * Queues at most one command per call, checked in this order: an explicit auto-reply
     * parameter, then appAction 1 for the device language, 2 for the country's language, or 3 for
     * the current time. When nothing matches, cmd stays GET_STATUS as reportStatus left it.
     */
    @VisibleForTesting
    public void sendAutoReply(PrinterStatus status) {
        BrariZoUiMapper mapper = uiMapper;

        // AutoReply 情報から Action を取得
        CLSSSmartBrariZoContentsAutoReply defaultReply = new CLSSSmartBrariZoContentsAutoReply(null, 65535);
        CLSSSmartBrariZoContentsAutoReply autoReplyInfo = (CLSSSmartBrariZoContentsAutoReply)
                ((ContentsLoader) mapper.repository).loadContents()
                        .map(new StatusMapper(status))
                        .map(new AutoReplyMapper(defaultReply))
                        .blockingGet();
        // A null result ends processing with no command queued.
        if (autoReplyInfo == null) {
            return;
        }

        // A parameter takes priority over any app action, and its command is keyed by the status's
        // current main status.
        if (autoReplyInfo.getAutoReplyParam() != null) {
            ContentInfo contentsData = new ContentInfo(
                    status.toStatusInfo().mainStatus, autoReplyInfo.getAutoReplyParam());
            storeSendCommand(contentsData);
            return;
        }

        // Queues only when messages contains the language name of the default locale. A null or
        // non-matching list queues nothing.
        if (autoReplyInfo.getAppAction() == 1) {
            // 端末言語と messages を比較、SetConfig
            StatusInfo langSetupInfo = ((VelvaNexStatusHandler) statusHandler)
                    .getDefaultState();
            List<String> messages = langSetupInfo.messages;
            String language = LocaleNames.getLanguageName(Locale.getDefault());
            if (messages != null && messages.contains(language)) {
                ContentInfo contentsData = new ContentInfo(
                        langSetupInfo.mainStatus, language);
                storeSendCommand(contentsData);
            }
            return;
        }

        if (autoReplyInfo.getAppAction() == 2) {
            // 国名と messages を比較、SetConfig
            StatusInfo countrySetupInfo = ((VelvaNexStatusHandler) statusHandler)
                    .getDefaultState();
            List<String> messages = countrySetupInfo.messages;
            if (messages == null) {
                return;
            }

            // The three-letter country code keys COUNTRY_LANGUAGES. An unmapped country becomes
            // the empty string, which matches only if messages holds an empty entry.
            // getISO3Country can throw MissingResourceException for a country with no three-letter
            // code.
            String country = Locale.getDefault().getISO3Country();
            String language = CountryNames.COUNTRY_LANGUAGES.get(country);
            if (language == null) {
                language = "";
            }
            if (messages.contains(language)) {
                ContentInfo contentsData = new ContentInfo(
                        countrySetupInfo.mainStatus, language);
                storeSendCommand(contentsData);
            }
        }

        // Branch 2 has no return after it, but appAction cannot equal both 2 and 3, so only one of
        // the two runs.
        if (autoReplyInfo.getAppAction() == 3) {
            // 端末DateTime を yyyyMMddHHmmss 形式で取得、SetConfig。
            String date = "";
            // API 26 以上なら LocalDateTime を利用
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                LocalDateTime local = LocalDateTime.now();
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                date = local.format(dtf);
            } else {
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                date = sdf.format(d);
            }
            // Unlike actions 1 and 2, nothing is checked against messages, so appAction 3 always
            // queues the timestamp.
            StatusInfo dateSetupInfo = ((VelvaNexStatusHandler) statusHandler)
                    .getDefaultState();

            ContentInfo contentsData = new ContentInfo(
                    dateSetupInfo.mainStatus, date);
            storeSendCommand(contentsData);
        }
    }
}
