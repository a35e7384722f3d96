/*
 * Click handler that starts a printer search from the selection screen. It logs the tap, triggers
 * AlmSendIntentService's send task, builds a PrinterSearchFlow from the activity's network
 * components, status listener and campaign notifier, shows the progress dialog, then starts
 * SnmpSearch, BjnpSearch and SubnetSearch together through the flow's search manager with 10000
 * and true. The manual setup dialog is closed last.
 */
package app.ui.listener;

import android.view.View;

import app.menu.PrinterSearchFlow;
import app.notice.AnalyticsTracker;
import app.print.image.ImageUtil;
import app.printer.search.SearchAdapter;
import app.printer.search2.BjnpSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AlmSendIntentService;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;
import printer.SubnetSearch;

public class PrinterSearchStartListener implements View.OnClickListener
{
    public final SelectActivity activity;

    public PrinterSearchStartListener(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance().logEvent("ShowPrinterPowerOnGuideDialog", "searchPrinter", 1L);
        AlmSendIntentService.executeSendTask();
        SelectActivity activity = this.activity;
        PrinterSearchFlow printerSearchFlow = new PrinterSearchFlow(activity.networkComponents, activity.statusListener, activity.campaignNotifier);
        // The new flow is stored in the static searchFlow, replacing any previous one.
        SelectActivity.searchFlow = printerSearchFlow;
        // The cast assumes the flow's view is a SelectActivity.PrinterSearchListener. Its activity is the
        // one that shows the progress dialog.
        SelectActivity.showProgressDialog(((SelectActivity.PrinterSearchListener) printerSearchFlow.view).activity);
        // One broadcast address feeds all three searches, and each is wrapped in a SearchAdapter
        // before being passed to startSearchWithMode.
        String broadcastAddress = ImageUtil.getBroadcastAddress(MyApplication.getAppContext());
        SnmpSearch snmpSearch = new SnmpSearch(broadcastAddress);
        SearchAdapter searchAdapter = new SearchAdapter(snmpSearch);
        BjnpSearch bjnpSearch = new BjnpSearch(broadcastAddress);
        SubnetSearch protocolSearch = new SubnetSearch(broadcastAddress);
        printerSearchFlow.printSearchManager.startSearchWithMode(printerSearchFlow.callback, 10000, true, searchAdapter, new SearchAdapter(bjnpSearch), new SearchAdapter(protocolSearch));
        // The manual setup dialog is dismissed only after the search has been started and the
        // progress dialog shown.
        this.activity.manualSetupDialog.dismiss();
    }
}
