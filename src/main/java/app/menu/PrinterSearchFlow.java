/*
 * Drives printer discovery and registration from the select screen. The SNMP search reports
 * through callback, and the first device found is marked as an AP or infrastructure connection.
 * That device is then either registered directly or, for a PrinterDevice, passed to
 * PrinterSearchStarter under a two-minute timeout whose outcome RegistrationResultCallback
 * handles. When the search reports finished, a setup-SSID scan starts instead, and saveHistory
 * records the chosen printer in SettingsStore. view is cast to
 * SelectActivity.PrinterSearchListener throughout, so it must be one.
 */
package app.menu;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.campaign.CampaignNotifier;
import app.device.printer.PrinterDevice;
import app.notice.SettingsStore;
import app.printer.handover.HandoverController;
import app.printer.search.PrinterSearchStarter;
import app.printer.search.SnmpPrinterSearch;
import app.ui.listener.SelectActivityCallbackAdapter;
import printer.device.DeviceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

/**
 * プリンター検索フローを管理する
 * 下記の処理を行なう。
 * ・プリンターの検索と登録
 * ・プリンター登録結果の通知
 * 
 */
public class PrinterSearchFlow
{

    public interface SearchListener
    {
        void onStateChanged();
    }

    /**
     * Set by the first onDeviceFound so that later devices are ignored; nothing in this class
     * resets it, so one flow registers at most one printer.
     */
    public boolean finished = false;

    public @NonNull
    HandoverController searchManager;
    public CampaignNotifier campaignNotifier;

    // プリンタ検索マネージャー
    public SnmpPrinterSearch printSearchManager = new SnmpPrinterSearch();

    public PrinterSearchStarter connectionManager;

    public @NonNull
    SearchListener view;

    public PrinterSearchFlow(@NonNull final HandoverController searchManager,
            @NonNull final SearchListener view, @Nullable final CampaignNotifier campaignNotifier)
    {
        this.connectionManager = new PrinterSearchStarter();
        this.searchManager = searchManager;
        this.view = view;
        this.campaignNotifier = campaignNotifier;
    }

    /**
     * Marks the attempt as timed out before cancelling, so RegistrationResultCallback reports
     * Timeout instead of a cancel or a capability failure.
     */
    public void cancelTimeout(final AtomicBoolean timedOut)
    {
        timedOut.set(true);
        connectionManager.cancelTask();
    }

    public final SnmpPrinterSearch.SearchListener callback = new SnmpPrinterSearch.SearchListener()
    {

        // Closes the progress dialog and moves on to a setup-SSID scan with its own dialog. The
        // searcher is kept in SelectActivity.printSessionHolder.
        @Override
        @WorkerThread
        public void onSearchFinished()
        {
            printSearchManager.cancelTask();
            SelectActivity.PrinterSearchListener listener = (SelectActivity.PrinterSearchListener) view;
            SelectActivity.dismissProgressDialog(listener.activity);
            listener.activity.dismissFetchDialog();
            SelectActivity activity = listener.activity;
            activity.dismissSearchingSsidDialog();
            new SelectActivity.SearchingSetupSsidDialogFragment()
                    .show(activity.getSupportFragmentManager(), "dialog_searching_setup_ssid");
            CommandDispatcher searcher = new CommandDispatcher(
                    new SelectActivityCallbackAdapter(listener.activity));
            SelectActivity.printSessionHolder = searcher;
            searcher.settingsSender.startApScan(searcher.settingsListener);
        }

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo)
        {
            // The search is stopped on every call, even when a device was already handled.
            printSearchManager.cancelTask();

            if (finished == true)
            {
                return;
            }

            finished = true;

            SelectActivity.dismissProgressDialog(((SelectActivity.PrinterSearchListener) view).activity);

            // プリンターの接続タイプを格納
            if (deviceInfo instanceof printer.PrinterSettings)
            {
                printer.PrinterSettings printSettings = (printer.PrinterSettings) deviceInfo;
                // A printer on the same access point the phone is joined to counts as a direct AP
                // connection (1), otherwise as infrastructure (0); saveHistory maps these values
                // to ConAP and ConWifi.
                if (printSettings.isSameAsConnectedAP(MyApplication.getAppContext()) == true)
                {
                    printSettings.connectionType = 1;
                }
                else
                {
                    printSettings.connectionType = 0;
                }
            }
            else if (deviceInfo instanceof PrinterDevice)
            {
                PrinterDevice printer = (PrinterDevice) deviceInfo;
                if (printer.isSameAsConnectedAP(MyApplication.getAppContext()))
                {
                    printer.setConnectionType(PrinterDevice.CONNECTION_TYPE_AP);
                }
                else
                {
                    printer.setConnectionType(PrinterDevice.CONNECTION_TYPE_INFRA);
                }
            }

            if (deviceInfo instanceof PrinterDevice)
            {

                PrinterDevice printer = (PrinterDevice) deviceInfo;

                SelectActivity.showCapabilitiesDialog(((SelectActivity.PrinterSearchListener) view).activity);
                // The flag is shared with FlagRunnable and RegistrationResultCallback, which reads
                // it to tell a timeout apart from other failures.
                AtomicBoolean timedOut = new AtomicBoolean(false);
                Runnable timeout = new FlagRunnable(PrinterSearchFlow.this, timedOut);
                Handler handler = new Handler(Looper.getMainLooper());
                // 120000 ms is two minutes, posted on the main thread; RegistrationResultCallback
                // removes this runnable from the same handler after a successful registration.
                handler.postDelayed(timeout, 120000);
                connectionManager.search(printer, new RegistrationResultCallback(
                        PrinterSearchFlow.this, handler, timeout, timedOut));
            }
            else if (deviceInfo instanceof printer.PrinterSettings)
            {
                // A printer.PrinterSettings needs no capability fetch, so it is logged, saved and
                // shown right away.
                searchManager.logConnectedPrinter(deviceInfo);
                saveHistory(deviceInfo);

                ((SelectActivity.PrinterSearchListener) view).activity.handlePrinterState();
            }
        }
    };

    /**
     * Writes the registration history, marks a printer as selected, stores its display name under
     * the key for its connection type, and then calls initStorage. A model name of None skips the
     * history entry, and a connection type with no case writes no connection key.
     */
    public final void saveHistory(DeviceInfo result)
    {
        final SettingsStore utility = SettingsStore.getInstance();
        String unregisteredName = utility.getUnregisteredModelName(result);
        if ("None".equals(unregisteredName) == false)
            utility.putString("RegPrinterHistory", unregisteredName);

        String displayString = SettingsStore.getPrinterDisplayName(result);

        utility.putInt("PrinterSelect", 1);

        if (result instanceof PrinterDevice)
        {
            switch (((PrinterDevice) result).getConnectionType())
            {
                case PrinterDevice.CONNECTION_TYPE_AP:
                    utility.putTypedString("ConAP", displayString, 1);
                    break;

                case PrinterDevice.CONNECTION_TYPE_INFRA:
                    utility.putTypedString("ConWifi", displayString, 1);
                    break;

                case PrinterDevice.CONNECTION_TYPE_WFD:
                    utility.putTypedString("ConDirectWifiDirect", displayString, 1);
                    break;

                default:
                    break;
            }
        }
        else if (result instanceof printer.PrinterSettings)
        {

            switch (((printer.PrinterSettings) result).connectionType)
            {

                case 0:
                    utility.putTypedString("ConWifi", displayString, 1);
                    break;
                case 1:
                    utility.putTypedString("ConAP", displayString, 1);
                    break;
            }

        }
        utility.initStorage();
    }
}
