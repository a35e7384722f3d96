/*
 * Requests a page of cloud content and turns its error codes into actions on the printer-setup
 * presenter. startRequest passes type, id, offset and count to getContentList, with a listener
 * whose onError dispatches on the code. Codes 1004 and 1099 post a DetachRunnable. Code 1401 logs
 * a CloudSignIn event and starts authentication for the presenter's printer. Any other code posts
 * a ReloadRunnable. Posting is skipped whenever the presenter has no view.
 */
package wifi.pairing.session;

import app.menu.ShareInfo;
import app.notice.AnalyticsTracker;
import app.printer.setup.DetachRunnable;
import app.printer.setup.ErrorCodeListener;
import app.printer.setup.PrinterSetupPresenter;
import app.printer.setup.RegisterListener;
import app.printer.setup.ReloadRunnable;
import cloud.valvolia.ccs.CloudServiceClient;

import java.util.ArrayList;

public class PrinterConnectionHandler {
    public CloudServiceClient session;
    public ArrayList<ShareInfo> pendingItems;
    public SessionEventListener listener;

    public PrinterConnectionHandler(CloudServiceClient cloudServiceClient, SessionEventListener sessionEventListener) {
        this.listener = sessionEventListener;
        this.session = cloudServiceClient;
    }

    public void startRequest(String type, String id, int offset, int count) {
        this.session.getContentList(type, id, offset, count, new ContentListListener(this) {
            @Override // cloud.valvolia.ccs.CloudServiceClient.ContentListCallback
            public void onError(int errorCode) {
                // onError expects the stored listener to be a RegisterListener or null.
                RegisterListener registerListener = (RegisterListener) PrinterConnectionHandler.this.listener;
                if (registerListener != null) {
                    if (errorCode != 1004 && errorCode != 1099) {
                        if (errorCode != 1401) {
                            PrinterSetupPresenter presenter = registerListener.presenter;
                            if (presenter.view == null) {
                                return;
                            }
                            presenter.handler.post(new ReloadRunnable(registerListener));
                            return;
                        }
                        AnalyticsTracker.logEvent("CloudSignIn");
                        PrinterSetupPresenter presenter = registerListener.presenter;
                        // The authentication outcome goes to an ErrorCodeListener that wraps the
                        // same RegisterListener.
                        presenter.client.authenticate(presenter.printerId, new ErrorCodeListener(registerListener));
                        return;
                    }
                    PrinterSetupPresenter presenter = registerListener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new DetachRunnable(registerListener));
                    return;
                }
                throw null;
            }
        });
    }

    public interface SessionEventListener {
    }
}
