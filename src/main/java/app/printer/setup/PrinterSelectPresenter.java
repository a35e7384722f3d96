/*
 * Drives the printer selection screen: it searches for printers, fills the attached MenuView with
 * them, and turns a user's choice into a registered printer, a setup flow or a dialog. startSetup,
 * reached from onStop or a menu item, checks Wi-Fi and the current SSID and then starts
 * SnmpPrinterSearch with searchCallback, which appends printers to devices and to the view in the
 * same order. onPrinterChosen routes a tapped row by printer type and by whether it is already in
 * the given list. Most of those paths end in finishSelection, which writes log keys to
 * SettingsStore and finishes the view with RESULT_OK. onPause cancels the search, the polling and
 * the converter session, and onStop restarts them, so each return to the screen starts a fresh
 * search.
 */
package app.printer.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import app.util.EventLogger;
import app.campaign.CampaignNotifier;
import app.device.network.ConnectionTypeHelper;
import app.gallery.ConverterSession;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.network.wifi.WifiAutoConnector;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.presenter.PresenterView;
import app.print.context.PrinterHelper;
import h.a.a.b.a.c.y.connectionpoll.ConnectionMonitor;
import app.printer.handover.HandoverController;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import h.a.a.b.a.c.y.printerregistration.HandoverHelper;
import h.a.a.b.a.c.y.printerregistration.PrinterListCache;
import app.printer.search.PrinterSearchStarter;
import app.printer.search.SearchErrorLog;
import app.printer.search.SnmpPrinterSearch;
import app.printer.status.NetworkPrinterInfo;
import app.text.edit.PendingEdits;
import app.ui.contract.MenuPresenter;
import app.ui.contract.MenuView;
import app.wifi.p2p.WifiDirectManager;
import app.wifi.p2p.WifiP2pState;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import print.settings2.IjPrinter;
import printer.PrinterSettings;
import printer.device.DeviceInfo;

/** プリンター選択画面 Presenter. */
public class PrinterSelectPresenter extends MenuPresenter {

  /**
   * Extra key that is set to true in the result Intent only when finishSelection runs with
   * removeTrimming true.
   */
  private static final String RESULT_PARAMS_FLG_CLEAR_TRIMMING =
      "params.RESULT_PARAMS_FLG_CLEAR_TRIMMING";
  /**
   * Storage keys for the largest registered-printer count so far and its nickname list; both are
   * written together in onPause.
   */
  private static final String KEYINFO_MAX_PRINTERS = "PSelectMaxPrinters";
  private static final String KEYSTRING_LIST_OF_PRINTERS = "PSelectMaxPrinterList";
  /**
   * When true, re-choosing a listed printer that is a PrinterSettings, or that fails the paper
   * size check, asks for trimming confirmation first; finishSelection also passes it to
   * switchPrinter.
   */
  public final boolean trimmingEnabled;
  /**
   * Set by any search report, even one that adds no row; detachView records a flag when it is
   * still false.
   */
  public boolean hasSearched;
  /**
   * Count of search reports whose display name is not "None" since the last write in onPause;
   * every report counts, so a printer reported twice counts twice.
   */
  public int selectedCount;
  /**
   * Display names joined with a trailing dot, for example "A.B."; onPause stores it without the
   * final dot. StringBuffer synchronizes each append.
   */
  public StringBuffer nicknameBuffer;
  /**
   * Together with autoConnect and connectionMode this picks the cableless log key in
   * finishSelection; it is also passed to startSearch.
   */
  public boolean cablelessMode;
  public int connectionMode;
  /**
   * Set when the tapped printer is found in the given list; onTrimmingConfirmResult then hands
   * over selectedDevice instead of calling finishSelection, and clears the flag.
   */
  public boolean trimmingRemove;
  public boolean started;
  public boolean autoConnect;
  /**
   * SSID given at construction that onStop compares with the current network before searching;
   * once onPause or menu items 0 to 2 clear it, onStop searches without the check.
   */
  public String setupSsid;
  /** キャンペーン通知インスタンス. */
  public CampaignNotifier stateSink;


  /** プリンター検索を実行する handler. */
  @NonNull
  public final PrinterSearchStarter searchTrigger;

  /** 対象プリンター. */
  public DeviceInfo selectedDevice;
  /**
   * Set in attachView and cleared in detachView; most methods return early while it is null.
   */
  @Nullable
  public MenuView view;
  /** 対象プリンターを追加したかどうか. */
  public boolean hasSelected;
  /**
   * When true, finishSelection flushes errors and then stops before switching printers.
   */
  public boolean trimmingPending;
  /** プリンター一覧. */
  @NonNull
  public final List<DeviceInfo> devices;

  /** 読み込まれたプリンター一覧. */
  @Nullable
  public List<DeviceInfo> foundDevices;
  /** 無線Wifi設定の検知 周期ポーリング用. */
  @NonNull
  public final ConnectionMonitor setupWatcher;
  /** トリミング処理インスタンス. */
  public HandoverController trimmingHelper;
  /** プリンター一覧の検索. */
  @NonNull
  public final SnmpPrinterSearch deviceSearcher;
  @NonNull
  public final PrinterListCache deviceListLoader;
  /** ConnectionMonitor の コールバック. */
  public final ConnectionMonitor.StatusListener watcherListener =
      new ConnectionMonitor.StatusListener() {
        @Override
        public void onConnectionStatus(int status, String ssid) {
          // A null view skips the update.
          MenuView menuView = view;
          if (menuView != null) {
            menuView.showMenuMessage(status, ssid);
          }
        }
      };

  /**
   * Search listener running on the search threads, one callback at a time. It appends new printers
   * to devices and the view, and counts display names into nicknameBuffer and selectedCount for onPause.
   */
  public final SnmpPrinterSearch.SearchListener searchCallback =
      new SnmpPrinterSearch.SearchListener() {
        @WorkerThread
        @Override
        public synchronized void onDeviceFound(final DeviceInfo printer) {
          // Reports that arrive after detachView are dropped entirely, so neither devices nor the
          // counters change.
          if (view == null) {
            return;
          }
          boolean doAdd = false;
          // contains uses DeviceInfo equality, so a printer that is reported again gets no second
          // row.
          if (!devices.contains(printer)) {
            doAdd = true;
            PrinterDevice device = null;
            if (printer instanceof PrinterDevice) {
              device = (PrinterDevice) printer;
            }
            // WifiDirect接続中のプリンターはリストに追加しない
            if (device != null && device.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
              // 接続中のプリンタかどうか
              String connectedMacAddress = ConnectionTypeHelper
                  .getConnectedMacAddress(MyApplication.getAppContext());
              // A Wi-Fi Direct printer whose MAC equals the currently connected one is never
              // listed, whether or not the Wi-Fi restart below runs.
              if (connectedMacAddress != null
                  && connectedMacAddress.equalsIgnoreCase(device.getMacAddress())) {
                try {
                  // WifiAutoConnectorオブジェクトの生成
                  WifiAutoConnector connector =
                      new WifiAutoConnector(MyApplication.getAppContext().getApplicationContext(),
                          false, 0);
                  // 接続中のMACアドレスとグループオーナーのMACアドレスが一致しているか確認
                  String macAddress = device.getMacAddress();
                  // The restart happens only when the P2P state is initialized and this printer
                  // owns the current group; an interrupt during it is re-flagged on the thread,
                  // and the printer is still left out.
                  if (WifiP2pState.INSTANCE.isInitialized()) {
                    WifiP2pGroup wifiP2pGroup = WifiDirectManager.INSTANCE.fetchGroupInfo();
                    if (wifiP2pGroup != null && macAddress.equalsIgnoreCase(
                        wifiP2pGroup.getOwner().deviceAddress)) {
                      // Wifi一時切断／自動再接続
                      connector.restartWifi();
                    }
                  }
                } catch (InterruptedException e) {
                  // 割り込み状態を戻して次に進む
                  Thread.currentThread().interrupt();
                }
                // 接続中のプリンターなのでリストに追加しない
                doAdd = false;
              }
            }
          }

          if (doAdd) {
            // The connection type is set from the current access point before listing, and
            // finishSelection later logs it: PrinterSettings 1 or PrinterDevice AP goes to ConAP,
            // 0 or INFRA goes to ConWifi. Wi-Fi Direct devices keep their type.
            if (printer instanceof PrinterSettings) {
              PrinterSettings settings = (PrinterSettings) printer;
              if (settings.isSameAsConnectedAP(MyApplication.getAppContext())) {
                // アクセスポイントのSSIDに登録されているプリンター接続の場合
                settings.connectionType = 1;
              } else {
                // それ以外は無線接続を設定
                settings.connectionType = 0;
              }
            } else if (printer instanceof PrinterDevice) {
              PrinterDevice device = (PrinterDevice) printer;
              // WiFDirectはそのままにしてそれ以外はAPの確認を行う
              if (device.getConnectionType() != PrinterDevice.CONNECTION_TYPE_WFD) {
                // アクセスポイントのSSIDに登録されているプリンター接続の確認
                if (device.isSameAsConnectedAP(MyApplication.getAppContext())) {
                  // 登録されている場合
                  device.setConnectionType(PrinterDevice.CONNECTION_TYPE_AP);
                } else {
                  // それ以外は無線接続を設定
                  device.setConnectionType(PrinterDevice.CONNECTION_TYPE_INFRA);
                }
              }
            }
            devices.add(printer);
            // The row label is the nickname for PrinterDevice and PrinterSettings, and the model
            // name for any other type.
            String name;
            if (printer instanceof PrinterDevice) {
              name = ((PrinterDevice) printer).getNickname();
            } else if (printer instanceof PrinterSettings) {
              name = ((PrinterSettings) printer).nickname;
            } else {
              name = printer.getModelName();
            }
            view.addPrinterEntry(printer.getDeviceCategory(), name, printer.getIpAddress());

          }
          hasSearched = true;

          String printerNickname;

          if ((printer instanceof PrinterDevice)
              && (((PrinterDevice) printer).getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD)) {
            // Wi-Fi Direct接続プリンタは、ニックネームを使用する
            PrinterDevice pd = (PrinterDevice) printer;
            printerNickname = pd.getNickname();
          } else {
            // 以外は通常の判定をする
            printerNickname = SettingsStore.getPrinterDisplayName(printer);
          }

          // Reports whose name is the literal "None" are left out of both the buffer and the
          // count.
          if (!"None".equals(printerNickname)) {
            // 一覧取得したニックネームを取得
            nicknameBuffer.append(printerNickname).append(".");
            selectedCount++;
          }
        }

        @WorkerThread
        @Override
        public void onSearchFinished() {
          throw new UnsupportedOperationException("Should not call this callback.");
        }
      };

  /**
   * コンストラクタ.
   *
   * @param trimmingEnabled    トリミング機能が有効かどうか
   * @param cablelessMode      自動接続モード有効かどうか
   * @param connectionMode     自動接続モードの接続種別
   * @param auto               cablelessMode=trueのときAUTOモードかどうか
   * @param ssid               printer setup のSSID
   * @param counter            キャンペーン通知インスタンス
   * @param trimmingController トリミング処理インスタンス
   */
  public PrinterSelectPresenter(final boolean trimmingEnabled,
      final boolean cablelessMode, final int connectionMode, final boolean auto, String ssid,
      CampaignNotifier counter, @NonNull HandoverController trimmingController) {
    // Only sets the initial state and creates the monitor, search and cache helpers; no search
    // runs until startSetup.
    Handler handler = new Handler(Looper.getMainLooper());

    this.trimmingEnabled = trimmingEnabled;
    devices = new ArrayList<>();
    nicknameBuffer = new StringBuffer();
    selectedCount = 0;
    this.cablelessMode = cablelessMode;
    this.connectionMode = connectionMode;
    started = true;
    this.autoConnect = auto;
    setupWatcher = new ConnectionMonitor();
    deviceSearcher = new SnmpPrinterSearch();
    searchTrigger = new PrinterSearchStarter();
    deviceListLoader = new PrinterListCache();
    setupSsid = ssid;
    stateSink = counter;
    trimmingHelper = trimmingController;
  }

  @Override
  public void attachView(@NonNull final MenuView view) {
    // The view is stored before the request because the listener writes back into this presenter;
    // the loaded list ends up in foundDevices.
    this.view = view;

    // 前回の表示状態を保持するプリンター一覧取得
    deviceListLoader.requestPrinters(new DeviceListListener(this));
  }

  @Override
  public void detachView() {
    // Writes a flag for each of never selecting and never searching, and calls initStorage only
    // when at least one was written; for example, a session that searched but selected nothing
    // writes only PNoSelectOnCloseView.
    final SettingsStore store = SettingsStore.getInstance();
    if (!hasSelected) {
      store.putInt("PNoSelectOnCloseView", 1);
    }
    if (!hasSearched) {
      store.putInt("PNoSearchOnCloseView", 1);
    }
    if (!hasSelected || !hasSearched) {
      store.initStorage();
    }

    // After this, search and monitor callbacks see a null view and return early.
    this.view = null;
  }

  @Override
  public void onPause() {
    // Stop the search service.
    deviceSearcher.cancelTask();
    // The search and the watcher are cancelled here; startSetup starts both again.
    searchTrigger.cancelTask();
    // Stop the wireless setup watcher procedure.
    setupWatcher.cancelTask();
    // Stopped here and started again in onStop.
    ConverterSession.getInstance(MyApplication.getAppContext()).stop();

    final SettingsStore store = SettingsStore.getInstance();

    // ログ計測に登録したプリンタ台数をアップデートする。
    String storedMax = PendingEdits.readValue(store.dataPath, KEYINFO_MAX_PRINTERS);
    int maxPrinters = 0;
    if (storedMax != null) {
      try {
        maxPrinters = Integer.parseInt(storedMax, 0x10);
      } catch (Exception e) {
        e.toString();
      }
    }
    // Only a new maximum is written. With a stored 3 and selectedCount 4, the count and the list
    // are replaced and the counters reset. With selectedCount 3, nothing is written and the
    // counters carry over to the next pause.
    if (maxPrinters < selectedCount) {
      // 新しく登録したプリンタ台数を書き込む
      store.storeInt(KEYINFO_MAX_PRINTERS, selectedCount);

      // 新しく登録したプリンターリストをここで保存する。
      int maxIndex = nicknameBuffer.length() - 1;
      if (0 < maxIndex) {
        try {
          store.storeString(KEYSTRING_LIST_OF_PRINTERS,
              nicknameBuffer.substring(0, maxIndex));
        } catch (StringIndexOutOfBoundsException e) {
          e.toString();
        }
      }
      store.initStorage();

      selectedCount = 0;
      nicknameBuffer.setLength(0);
    }
    // The next onStop therefore skips the SSID check and searches directly.
    setupSsid = null;
  }

  @Override
  public void onStop() {
    // Resumes the session stopped in onPause, even when no view is attached.
    ConverterSession.getInstance(MyApplication.getAppContext()).start();
    if (view == null) {
      return;
    }
    // SSID が「Canon_ij_」を含んでいない場合は SSID の正当性をチェックする
    if (setupSsid != null && !setupSsid.contains("Canon_ij_")) {
      if (!ConnectionTypeHelper.isSameNetwork(setupSsid,
          ConnectionTypeHelper.getCurrentSsid(MyApplication.getAppContext()))) {
        // errorDialog を利用し表示・チェックする
        view.showPrinterNotFoundDialog(setupSsid);
        return;
      }
    }
    startSetup();
  }

  @Override
  public void openOipApp(final boolean opalFlag) {
    // With opalFlag true, logs the event and builds an explicit Intent for the companion app's
    // main activity with guide extras. Otherwise it records the selected printer's name and builds
    // an Intent for the store page. The log writes happen even when no view is attached to launch
    // the Intent.
    Intent intent;
    if (opalFlag) {
      intent = new Intent();
      EventLogger.logDeviceEvent(selectedDevice,
          SettingsStore.getInstance(), "OIPApp", 1);
      // OPAL を起動する Intent を生成する
      intent.setClassName("jp.co.fenrovex.oip.android.opal",
          "jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity");
      intent.putExtra("version", 100);
      intent.putExtra("Command", "app_guide");
      intent.putExtra("SourcePackage",
          MyApplication.getAppContext().getPackageName());
    } else {
      intent = new Intent();
      SettingsStore settingsStore = SettingsStore.getInstance();
      settingsStore.putTypedString("OIPNoApp",
          SettingsStore.getPrinterDisplayName(selectedDevice), 1);
      settingsStore.initStorage();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=jp.co.fenrovex.oip.android.opal"));
    }
    if (view == null) {
      return;
    }
    view.launchCpbApp(intent);
  }

  @Override
  public void selectMenuItem(final int itemId) {
    if (view == null) {
      return;
    }
    // 0 resets the view, 1 and 2 rerun the whole setup check and search, 3 shows the guide, and
    // other ids are ignored; 0 to 2 also clear setupSsid.
    switch (itemId) {
      case 0:
        view.initViews();
        setupSsid = null;
        break;
      case 1:
      case 2:
        setupSsid = null;
        startSetup();
        break;
      case 3:
        view.showGuideDialog();
        break;
      default:
        break;
    }
  }

  @Override
  public void onTrimmingConfirmResult(final int resultCode) {
    // A confirmed dialog takes one of two paths. If trimmingRemove was set by onPrinterChosen,
    // selectedDevice is handed over and the screen finishes. Otherwise TrimingRemoveOK is written
    // and finishSelection(true) switches with trimming off. Any other result only logs a cancel.
    if (resultCode == Activity.RESULT_OK) {
      if (trimmingRemove) {
        trimmingRemove = false;
        if (view == null) {
          return;
        }
        DeviceInfo device = selectedDevice;
        // ExclusiveFlag guards handleSelectedPrinter; if it is already held, the handover is
        // skipped but the screen still finishes with RESULT_OK.
        if (ExclusiveFlag.tryAcquire()) {
          trimmingHelper.handleSelectedPrinter(device);
          ExclusiveFlag.release();
        }
        final Intent resultIntent = new Intent();
        view.finishWithResult(Activity.RESULT_OK, resultIntent);
        return;
      }
      SettingsStore settingsStore = SettingsStore.getInstance();
      settingsStore.putInt("TrimingRemoveOK", 1);
      settingsStore.initStorage();
      finishSelection(true);
    } else {
      EventLogger.logEvent("TrimingRemoveCancel", 1);
    }
  }

  /**
   * Handles a tap on row itemIndex. The printer comes from devices, and printers is searched for
   * an equal entry. A match (baseDevice) is handed over or confirmed and the screen finishes. Any
   * other printer is routed by type to a dialog, a capability lookup or finishSelection.
   */
  public final void onPrinterChosen(final int itemIndex,
      @NonNull final List<DeviceInfo> printers) {
    final MenuView self = view;
    if (self == null) {
      return;
    }

    self.hideDialogs();
    // The index refers to devices, whose order matches the rows added in onDeviceFound; get throws
    // IndexOutOfBoundsException for an index outside the list.
    DeviceInfo printer = devices.get(itemIndex);
    if (printer == null) {
      throw new IllegalStateException();
    }
    String printerName;
    if (printer instanceof PrinterDevice) {
      printerName = ((PrinterDevice) printer).getNickname();
    } else {
      printerName = printer.getModelName();
    }
    if (printers.contains(printer)) {
      // Set before the early returns so that onTrimmingConfirmResult takes the handover path after the
      // confirmation.
      trimmingRemove = true;
      // 保持しているIDを引き継ぐ
      DeviceInfo baseDevice = printers.get(printers.indexOf(printer));
      if (view == null) {
        return;
      }
      if (baseDevice instanceof PrinterDevice) {
        if (printer instanceof PrinterDevice) {
          PrinterDevice registeredPrinter = (PrinterDevice) baseDevice;
          PrinterDevice device = (PrinterDevice) printer;

          new PrinterManager(MyApplication.getAppContext());
          // State is handed from the stored entry to the freshly found one only when both are
          // PrinterDevice.
          HandoverHelper.applyHandover(registeredPrinter, device, trimmingHelper);
        }
      }

      // The dialog's answer comes back through onTrimmingConfirmResult, which then sees
      // trimmingRemove and the baseDevice stored in selectedDevice.
      if (trimmingEnabled) {
        if ((printer instanceof PrinterSettings)
            || (!PrinterHelper.isPaperSizeCompatible(printer))) {
          selectedDevice = baseDevice;
          view.showTrimmingConfirmationDialog(baseDevice);
          return;
        }
      }
      if (view != null && ExclusiveFlag.tryAcquire()) {
        trimmingHelper.handleSelectedPrinter(baseDevice);
        ExclusiveFlag.release();
      }

      final Intent resultIntent = new Intent();
      view.finishWithResult(Activity.RESULT_OK, resultIntent);
      return;

    }

    // From here the printer has no match in printers; it becomes the selection that
    // finishSelection and the dialogs act on.
    selectedDevice = printer;
    if (printer instanceof PrinterDevice) {
      PrinterDevice pd = (PrinterDevice) printer;
      // Wi-Fi Direct接続時はチェックしない
      if (pd.getConnectionType() != PrinterDevice.CONNECTION_TYPE_WFD) {
        boolean isVector = false;
        try {
          // IVECの有無判定
          isVector = CLSSUtility.hasIVEC(pd.getDeviceId()) == 2;
        } catch (CLSS_Exception e) {
          isVector = false;
        }
        if (!isVector) {
          String pdName;
          if (pd.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            pdName = pd.getNickname();
          } else {
            pdName = SettingsStore.getPrinterDisplayName(pd);
          }
          SettingsStore store = SettingsStore.getInstance();
          store.putTypedString("PSelectGetInfoNotSupport", pdName, 1);
          store.initStorage();
          // IVEC未対応プリンタ用のアラートを表示
          view.showNotSupportedDialog();
          return;
        }
      }

      // 機能情報を取得済みの場合はそのまま選択を完了する
      if (printer instanceof IjCsPrinterExtension) {
        if (((IjCsPrinterExtension) printer).hasCapabilities(true)) {
          int scannerType = ((IjCsPrinterExtension) printer).getScannerType();
          if ((scannerType != -1)) {
            finishSelection(false);
            return;
          }
        }
      }
      if (printer instanceof IjPrinter) {
        if (((IjPrinter) printer).hasCapabilities()) {
          finishSelection(false);
          return;
        }
      }

      EventLogger.logEvent("PSelectNum", 1);
      if (view == null) {
        return;
      }
      // Wi-Fi Direct接続プリンタの場合
      if (pd.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
        // Wi-Fi Direct接続ダイアログ表示
        SettingsStore settingsStore = SettingsStore.getInstance();
        settingsStore.putTypedString("PSelectNumWFD", pd.getNickname(), 1);
        settingsStore.initStorage();
        view.showWifiP2pConnectionDialog();
      } else {
        // インフラ接続プリンタの場合、ダイアログを表示
        EventLogger.logPrinterEvent(pd,
            SettingsStore.getInstance(), "PSelectNumInfra", 1);
        view.showCapabilitiesDialog();
      }
      // 検索を一時停止する
      final SnmpPrinterSearch searcher = deviceSearcher;
      // Holding the searcher's lock and then the job's lock, this sets paused on the current
      // search job; the search is paused, not cancelled, so onPause still cancels it later.
      synchronized (searcher) {
        final SnmpPrinterSearch.SearchJob task = searcher.searchJob;
        synchronized (task) {
          if (!task.paused) {
            task.paused = true;
          }
        }
      }
      // プリンター探索開始
      searchTrigger.search(pd, new SetupStatusCallback(this));
    } else if (printer instanceof PrinterSettings) {
      // 無線プリンタの場合.
      finishSelection(false);
    } else if (printer instanceof NetworkPrinterInfo) {
      if (view == null) {
        return;
      }
      // packageCheck records the outcome: 0 when the companion package is installed, -1 when it is
      // missing but some activity can open its store page, -2 when none can. Each value picks one
      // dialog below.
      int packageCheck = 0;
      final PackageManager packageManager =
          MyApplication.getAppContext().getPackageManager();
      try {
        // インストールしているOPALのパッケージ情報を取得する
        packageManager.getPackageInfo("jp.co.fenrovex.oip.android.opal", PackageManager.GET_ACTIVITIES);
        // 変数packageCheckを0にセットする
        packageCheck = 0;
      } catch (NameNotFoundException e) {
        // OPALアプリがインストールされていないので獲得する
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(
            Uri.parse("market://details?id=jp.co.fenrovex.oip.android.opal"));
        // Google Playかどうか確認する
        if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
          // Google Play存在する
          packageCheck = -1;
        } else {
          // Google Playが存在しない
          packageCheck = -2;
        }
      }
      if (packageCheck == 0) {
        // OPALがインストールされているのでOPALを起動するダイアログを表示する
        view.showOipAppNavigationDialog(true);
      } else if (packageCheck == -1) {
        // OPALがインストールされていないのでダイアログを表示する.
        view.showOipAppNavigationDialog(false);
      } else if (packageCheck == -2) {
        // GooglePlayがインストールされていないので警告ダイアログを出力する.
        view.showNoAppsDialog();
      } else {
        // Error
        throw new IllegalStateException("");
      }
    } else {
      // Any DeviceInfo that is not a PrinterDevice, PrinterSettings or NetworkPrinterInfo is
      // rejected.
      throw new IllegalArgumentException();
    }
  }

  /**
   * Completes the choice of selectedDevice. removeTrimming true, from a confirmed trimming dialog,
   * switches with trimming off and adds the clear-trimming extra to the result; false passes
   * trimmingEnabled instead.
   */
  public final void finishSelection(final boolean removeTrimming) {
    if (view == null) {
      return;
    }
    // Errors are flushed before the trimmingPending check, so they are flushed even when no switch
    // happens.
    SearchErrorLog.flushErrors(selectedDevice);
    if (trimmingPending) {
      return;
    }
    // プリンター切替に必要な処理をする
    int result;
    if (removeTrimming) {
      result = PrinterHelper.switchPrinter(selectedDevice, false, trimmingHelper);
    } else {
      int switchResult = PrinterHelper.switchPrinter(selectedDevice, trimmingEnabled,
          trimmingHelper);
      result = switchResult;
    }

    // A result of -2 shows the trimming confirmation and leaves hasSelected false; the answer
    // re-enters through onTrimmingConfirmResult.
    if (result == -2) {
      // 選択を保留し、選択プリンターを表示する
      view.showTrimmingConfirmationDialog(selectedDevice);
      return;
    }

    hasSelected = true;

    // ローカル変数に持ち替えておく.
    final DeviceInfo device = selectedDevice;
    final boolean isCablelessMode = cablelessMode;
    final boolean isCablelessModeAuto = autoConnect;
    final int connectionMode = this.connectionMode;

    final CampaignNotifier printerSelectionObserver = stateSink;
    // Without a notifier nothing is scheduled. Otherwise model and serial fall back to "Unknown"
    // when null or empty; a device that is not a PrinterDevice always reports serial "Unknown".
    if (printerSelectionObserver != null) {
      final PrinterRegistration event = new PrinterRegistration();
      String modelName = "Unknown";
      if ((device != null) && !TextUtils.isEmpty(device.getModelName())) {
        modelName = device.getModelName();
      }
      String serialNumber = "Unknown";
      if (device instanceof PrinterDevice) {
        final String serial = ((PrinterDevice) device).getProductSerialnumber();
        if (!TextUtils.isEmpty(serial)) {
          serialNumber = serial;
        }
      }
      event.setRegisteredPrinter(modelName, serialNumber);
      printerSelectionObserver.scheduleCampaign(EventNames.printerAdd, event);
    }

    final SettingsStore settings = SettingsStore.getInstance();

    final String unregisteredName = settings.getUnregisteredModelName(device);
    // A name equal to "None" is not added to the history.
    if (!"None".equals(unregisteredName)) {
      settings.putString("RegPrinterHistory", unregisteredName);
    }

    // Auto takes precedence over connectionMode; a mode other than 0 or 1 records nothing.
    if (isCablelessMode) {
      if (isCablelessModeAuto) {
        settings.putInt("CablelessOKAuto", 1);
      } else if (connectionMode == 0) {
        settings.putInt("CablelessOKInfra", 1);
      } else if (connectionMode == 1) {
        settings.putInt("CablelessOKAP", 1);
      }
    }

    // プリンタ名を取得
    final String printerName = SettingsStore.getPrinterDisplayName(device);
    settings.putInt("PrinterSelect", 1);
    if (device instanceof PrinterDevice) {
      final PrinterDevice pd = (PrinterDevice) device;

      switch (pd.getConnectionType()) {
        case PrinterDevice.CONNECTION_TYPE_INFRA: {
          settings.putTypedString("ConWifi", printerName, 1);
          break;
        }
        case PrinterDevice.CONNECTION_TYPE_AP:
          settings.putTypedString("ConAP", printerName, 1);

          if (ConnectionTypeHelper.isMobileDataActive(
              MyApplication.getAppContext())) {
            settings.putTypedString("SwitchCommunicationToWifi", printerName, 1);
          }
          break;
        case PrinterDevice.CONNECTION_TYPE_WFD:
          settings.putTypedString("ConDirectWifiDirect", printerName, 1);
          break;
        default:
          break;
      }
    } else if (device instanceof PrinterSettings) {
      final PrinterSettings printerSettings = (PrinterSettings) device;

      switch (printerSettings.connectionType) {
        case 0:
          settings.putTypedString("ConWifi", printerName, 1);
          break;
        case 1:
          settings.putTypedString("ConAP", printerName, 1);

          if (ConnectionTypeHelper.isMobileDataActive(
              MyApplication.getAppContext())) {
            settings.putTypedString("SwitchCommunicationToWifi", printerName, 1);
          }
          break;
        default:
          break;
      }
    }

    // All values put above are followed by a single initStorage call before the screen finishes.
    settings.initStorage();

    final Intent resultIntent = new Intent();
    if (removeTrimming) {
      // トリミング解除フラグを返す
      resultIntent.putExtra(RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);
    }
    view.finishWithResult(Activity.RESULT_OK, resultIntent);
  }

  /** プリンター検索を開始する. */
  public final void startSetup() {
    // Checks run in order: with no view the method returns; with no Wi-Fi connection the error is
    // shown and the screen finishes; a current SSID that SetupUtil treats as a printer access
    // point opens the setup confirmation instead of a search.
    if (view == null) {
      return;
    }
    view.initViews();
    // Polling starts before the Wi-Fi and SSID checks, so it runs even when no search follows;
    // onPause cancels it.
    setupWatcher.startPolling(watcherListener);

    if (!ConnectionTypeHelper.hasWifiConnection(MyApplication.getAppContext())) {
      view.showErrorAndFinish();
      return;
    }
    final String ssid = ConnectionTypeHelper.getCurrentSsid(
        MyApplication.getAppContext());
    if (SetupUtil.isPrinterApSsid(ssid)) {
      // 設定画面へ
      final SettingsStore settings = SettingsStore.getInstance();
      settings.putTypedString("PSelectSetupSSID", ssid, 1);
      settings.initStorage();
      view.showSetupConfirmationDialog();
      return;
    }
    // The view's rows were renewed by initViews above; the backing list is cleared to match.
    devices.clear();
    // Results return through searchCallback, which repopulates the just-cleared devices list.
    deviceSearcher.startSearch(searchCallback, cablelessMode);
  }

}
