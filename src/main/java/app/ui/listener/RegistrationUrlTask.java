/*
 * Runnable that requests a registration URL from the printer at its IP address through EisHelper,
 * counts the outcome in analytics by model name, and hands the result to the activity. Dialog 1 is
 * posted to the handler first; the request runs on the thread executing run, and a final handler
 * post removes the dialog and passes the result and response text to
 * PrinterFunctionMenuActivity.handleEisResult. The activity's referrer decides whether a query is
 * sent, and an unrecognized referrer returns before any request is made.
 */
package app.ui.listener;

import android.os.Handler;
import android.text.TextUtils;

import app.notice.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.ij.libeishelper.EisHelper;
import printer.device.DeviceInfo;

public class RegistrationUrlTask implements Runnable
{
    public final PrinterFunctionMenuActivity activity;
    public final Handler handler;
    /**
     * Source of the IP address only; the model name used for analytics comes from the activity's
     * mPrinter instead.
     */
    public final DeviceInfo printer;

    public RegistrationUrlTask(PrinterFunctionMenuActivity printerFunctionMenuActivity, Handler handler, DeviceInfo printDevice) {
        this.activity = printerFunctionMenuActivity;
        this.handler = handler;
        this.printer = printDevice;
    }

    @Override
    public void run() {
        // Posted rather than called directly so the dialog is shown on the handler's thread, not
        // the one running this task.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                RegistrationUrlTask.this.activity.showDialog(1);
            }
        });
        String ipAddress = this.printer.getIpAddress();
        // Declared final so the posted result step can capture it; it is passed to
        // requestRegistrationUrl and later turned into a string with String.valueOf for
        // handleEisResult.
        final StringBuffer responseBuffer = new StringBuffer();
        int referrer = this.activity.mServiceRegReferrer;
        String query = null;
        // referrers 0 and 100 send no query, 1 sends the stored query, any other stops here
        if (referrer != 1) {
            if (referrer != 0 && referrer != 100) {
                return;
            }
        } else {
            query = this.activity.mServiceRegQuery;
        }
        // The call returns the result directly, so the thread running this task waits for it; the
        // result carries the DetailedCode used for the analytics labels.
        final EisHelper.EisResult eisResult = EisHelper.requestRegistrationUrl(ipAddress, query, responseBuffer);
        AnalyticsTracker instance = AnalyticsTracker.getInstance();
        final String modelName = this.activity.mPrinter.getModelName();
        EisHelper.DetailedCode detailedCode = eisResult.getDetailedCode();
        // The result is posted only on this branch, so every analytics step and the final handoff
        // depend on the tracker instance being present.
        if (instance != null) {
            // With an empty model name nothing is counted, but the result is still posted to the
            // activity.
            if (!TextUtils.isEmpty(modelName)) {
                // ExeEISHelper is counted once per request, before the outcome label is chosen.
                AnalyticsTracker.getInstance().logCount("ExeEISHelper", modelName, 1L);
                String label = "";
                // The switch keys on ordinal(), so each label depends on the declaration order of
                // DetailedCode. Inserting or reordering constants shifts every label. Ordinal 32
                // maps to "OK". An ordinal above 37 leaves label empty, so only ExeEISHelper is
                // counted.
                switch (detailedCode.ordinal()) {
                    case 0:
                        label = "ParameterError";
                        break;
                    case 1:
                        label = "GetPrinterInfoCommunicationError";
                        break;
                    case 2:
                        label = "GetPrinterInfoOffPowerError";
                        break;
                    case 3:
                        label = "GetPrinterInfoBusyError";
                        break;
                    case 4:
                        label = "GetPrinterInfoInternalError";
                        break;
                    case 5:
                        label = "GetPrinterInfoOtherError";
                        break;
                    case 6:
                        label = "GetTokenConnectionError";
                        break;
                    case 7:
                        label = "GetToken4xx5xxError";
                        break;
                    case 8:
                        label = "GetTokenOtherError";
                        break;
                    case 9:
                        label = "GetPrinterIDFromPrinterCommunicationError";
                        break;
                    case 10:
                        label = "GetPrinterIDFromPrinterOffPowerError";
                        break;
                    case 11:
                        label = "GetPrinterIDFromPrinterBusyError";
                        break;
                    case 12:
                        label = "GetPrinterIDFromPrinterBackendTimeoutError";
                        break;
                    case 13:
                        label = "SetWebServiceAgreementCommunicationError";
                        break;
                    case 14:
                        label = "SetWebServiceAgreementOffPowerError";
                        break;
                    case 15:
                        label = "SetWebServiceAgreementBusyError";
                        break;
                    case 16:
                        label = "SetWebServiceAgreementInternalError";
                        break;
                    case 17:
                        label = "SetWebServiceAgreementOtherError";
                        break;
                    case 18:
                        label = "ConnectivityResultNoneError";
                        break;
                    case 19:
                        label = "ConnectivityResultConfirmingError";
                        break;
                    case 20:
                        label = "ConnectivityResultServerError";
                        break;
                    case 21:
                        label = "ConnectivityResultConnectTimeoutError";
                        break;
                    case 22:
                        label = "ConnectivityResultNotConnectInternetError";
                        break;
                    case 23:
                        label = "ConnectivityResultOtherConnectError";
                        break;
                    case 24:
                        label = "ConnectivityResultCommunicationError";
                        break;
                    case 25:
                        label = "ConnectivityResultOffPowerError";
                        break;
                    case 26:
                        label = "ConnectivityResultBusyError";
                        break;
                    case 27:
                        label = "ConnectivityResultInternalError";
                        break;
                    case 28:
                        label = "ConnectivityResultOtherError";
                        break;
                    case 29:
                        label = "GetPrinterIDFromServerConnectionError";
                        break;
                    case 30:
                        label = "GetPrinterIDFromServer4xx5xxError";
                        break;
                    case 31:
                        label = "GetPrinterIDFromServerOtherError";
                        break;
                    case 32:
                        label = "OK";
                        break;
                    case 33:
                        label = "ServerMaintenance";
                        break;
                    case 34:
                        label = "CAPIConnectionError";
                        break;
                    case 35:
                        label = "CAPI4xx5xxError";
                        break;
                    case 36:
                        label = "CAPIOtherError";
                        break;
                    case 37:
                        label = "OtherError";
                        break;
                }
                // A labeled code that is not DC_OK adds one FailedInEISHelper count on top of its
                // own label; for example ordinal 1 logs GetPrinterInfoCommunicationError and,
                // unless it equals DC_OK, FailedInEISHelper too.
                if (!TextUtils.isEmpty(label)) {
                    AnalyticsTracker.getInstance().logCount(label, modelName, 1L);
                    if (!detailedCode.equals(EisHelper.DetailedCode.DC_OK)) {
                        AnalyticsTracker.getInstance().logCount("FailedInEISHelper", modelName, 1L);
                    }
                }
            }
            // The result step is posted whether or not any label was counted, so the activity
            // receives the result once the tracker exists.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    RegistrationUrlTask.this.onRegistrationUrlResult(eisResult, responseBuffer);
                }
            });
        } else {
            throw null;
        }
    }

    /**
     * Runs on the handler's thread: dialog 1 is removed first, then the result and the buffer's
     * text go to handleEisResult.
     */
    private void onRegistrationUrlResult(EisHelper.EisResult eisResult, StringBuffer stringBuffer) {
        this.activity.removeDialog(1);
        PrinterFunctionMenuActivity.handleEisResult(this.activity, eisResult, String.valueOf(stringBuffer));
    }
}
