package app.ui.listener;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.notice.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.ij.libeishelper.EisHelper;
import printer.device.DeviceInfo;

/**
 * UI steps go through the handler. The registration URL request and the analytics counts run on
 * whatever thread calls run().
 */
public class RegistrationUrlTask implements Runnable
{
    public final PrinterFunctionMenuActivity activity;
    public final Handler handler;
    public final DeviceInfo printer;

    public RegistrationUrlTask(PrinterFunctionMenuActivity printerFunctionMenuActivity, Handler handler, DeviceInfo printDevice) {
        this.activity = printerFunctionMenuActivity;
        this.handler = handler;
        this.printer = printDevice;
    }

    @Override
    public void run() {
        // Dialog 1 is shown before the request, and onRegistrationUrlResult removes it once the
        // result is posted back.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                ((Activity) RegistrationUrlTask.this.activity).showDialog(1);
            }
        });
        String ipAddress = this.printer.getIpAddress();
        // The request fills this buffer, and the posted callback reads it later. It is final so
        // the anonymous Runnable can capture it.
        final StringBuffer responseBuffer = new StringBuffer();
        int i = this.activity.mServiceRegReferrer;
        String str = null;
        // referrers 0 and 100 send no query, 1 sends the stored query, any other stops here
        if (i != 1) {
            if (i != 0 && i != 100) {
                return;
            }
        } else {
            str = this.activity.mServiceRegQuery;
        }
        // The result and response text are held in finals, so the posted callback sees the values
        // from this run.
        final EisHelper.EisResult eisResult = EisHelper.requestRegistrationUrl(ipAddress, str, responseBuffer);
        AnalyticsTracker instance = AnalyticsTracker.getInstance();
        // The model name comes from the activity's printer, not from the printer field. Counts are
        // logged only when it is non-empty.
        final String modelName = this.activity.mPrinter.getModelName();
        EisHelper.DetailedCode detailedCode = eisResult.getDetailedCode();
        if (instance != null) {
            if (!TextUtils.isEmpty(modelName)) {
                // ExeEISHelper is counted once for every request that has a model name, whatever
                // the result.
                AnalyticsTracker.getInstance().logCount("ExeEISHelper", modelName, 1L);
                String str2 = "";
                // The switch keys on ordinal(), so each label depends on the declaration order of
                // DetailedCode. Inserting or reordering constants shifts every label. Ordinal 32
                // maps to "OK". An ordinal above 37 leaves str2 empty, so only ExeEISHelper is
                // counted.
                switch (detailedCode.ordinal()) {
                    case 0:
                        str2 = "ParameterError";
                        break;
                    case 1:
                        str2 = "GetPrinterInfoCommunicationError";
                        break;
                    case 2:
                        str2 = "GetPrinterInfoOffPowerError";
                        break;
                    case 3:
                        str2 = "GetPrinterInfoBusyError";
                        break;
                    case 4:
                        str2 = "GetPrinterInfoInternalError";
                        break;
                    case 5:
                        str2 = "GetPrinterInfoOtherError";
                        break;
                    case 6:
                        str2 = "GetTokenConnectionError";
                        break;
                    case 7:
                        str2 = "GetToken4xx5xxError";
                        break;
                    case 8:
                        str2 = "GetTokenOtherError";
                        break;
                    case 9:
                        str2 = "GetPrinterIDFromPrinterCommunicationError";
                        break;
                    case 10:
                        str2 = "GetPrinterIDFromPrinterOffPowerError";
                        break;
                    case 11:
                        str2 = "GetPrinterIDFromPrinterBusyError";
                        break;
                    case 12:
                        str2 = "GetPrinterIDFromPrinterBackendTimeoutError";
                        break;
                    case 13:
                        str2 = "SetWebServiceAgreementCommunicationError";
                        break;
                    case 14:
                        str2 = "SetWebServiceAgreementOffPowerError";
                        break;
                    case 15:
                        str2 = "SetWebServiceAgreementBusyError";
                        break;
                    case 16:
                        str2 = "SetWebServiceAgreementInternalError";
                        break;
                    case 17:
                        str2 = "SetWebServiceAgreementOtherError";
                        break;
                    case 18:
                        str2 = "ConnectivityResultNoneError";
                        break;
                    case 19:
                        str2 = "ConnectivityResultConfirmingError";
                        break;
                    case 20:
                        str2 = "ConnectivityResultServerError";
                        break;
                    case 21:
                        str2 = "ConnectivityResultConnectTimeoutError";
                        break;
                    case 22:
                        str2 = "ConnectivityResultNotConnectInternetError";
                        break;
                    case 23:
                        str2 = "ConnectivityResultOtherConnectError";
                        break;
                    case 24:
                        str2 = "ConnectivityResultCommunicationError";
                        break;
                    case 25:
                        str2 = "ConnectivityResultOffPowerError";
                        break;
                    case 26:
                        str2 = "ConnectivityResultBusyError";
                        break;
                    case 27:
                        str2 = "ConnectivityResultInternalError";
                        break;
                    case 28:
                        str2 = "ConnectivityResultOtherError";
                        break;
                    case 29:
                        str2 = "GetPrinterIDFromServerConnectionError";
                        break;
                    case 30:
                        str2 = "GetPrinterIDFromServer4xx5xxError";
                        break;
                    case 31:
                        str2 = "GetPrinterIDFromServerOtherError";
                        break;
                    case 32:
                        str2 = "OK";
                        break;
                    case 33:
                        str2 = "ServerMaintenance";
                        break;
                    case 34:
                        str2 = "CAPIConnectionError";
                        break;
                    case 35:
                        str2 = "CAPI4xx5xxError";
                        break;
                    case 36:
                        str2 = "CAPIOtherError";
                        break;
                    case 37:
                        str2 = "OtherError";
                        break;
                }
                if (!TextUtils.isEmpty(str2)) {
                    AnalyticsTracker.getInstance().logCount(str2, modelName, 1L);
                    // Every labelled result other than DC_OK also counts FailedInEISHelper. For
                    // example, a failed run adds three counts: ExeEISHelper, its own label and
                    // FailedInEISHelper.
                    if (!detailedCode.equals(EisHelper.DetailedCode.DC_OK)) {
                        AnalyticsTracker.getInstance().logCount("FailedInEISHelper", modelName, 1L);
                    }
                }
            }
            // The result is posted whether or not the model name was empty, because this step sits
            // outside the modelName check.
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
     * Runs on the handler thread. Dialog 1 is removed before the result and the buffer contents go
     * to the activity. The text is empty if nothing was appended.
     */
    private void onRegistrationUrlResult(EisHelper.EisResult eisResult, StringBuffer stringBuffer) {
        ((Activity) this.activity).removeDialog(1);
        PrinterFunctionMenuActivity.handleEisResult(this.activity, eisResult, String.valueOf(stringBuffer));
    }
}
