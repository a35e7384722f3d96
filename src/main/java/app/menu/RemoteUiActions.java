package app.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.ui.dialog.Action;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

/**
 * Connect callbacks for the remote UI flow. Most of them post to the navigator's handler and
 * update dialogs on the current activity, which must be a PrinterFunctionMenuActivity or a
 * MoreSelectActivity; any other activity throws IllegalStateException on the handler thread. Each
 * show step first dismisses the dialog already held in that field, so replacing the reference
 * never leaves an earlier one on screen.
 */
public class RemoteUiActions implements PrinterConnector.ConnectListener {

    public final RemoteUiNavigator navigator;

    public RemoteUiActions(RemoteUiNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onPairingFinished() {
        // Closes the auth-check progress dialog opened by onPrepare.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    ((PrinterFunctionMenuActivity) current).dismissProgressDialog();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity p2 = (MoreSelectActivity) current;
                    // Nothing to do if onPrepare never created the dialog or a previous call
                    // already cleared it.
                    if (p2.progressDialog == null) return;
                    if (p2.progressDialog.isShowing()) {
                        p2.progressDialog.dismiss();
                    }
                    // Cleared so that a repeated call returns early.
                    p2.progressDialog = null;
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public void onWaitStart() {
        // Shows a three-button dialog whose buttons pass action codes 2, 1 and 3 to the navigator.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity activity = navigator.activity;
                if (activity instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity p1 = (PrinterFunctionMenuActivity) activity;

                    View.OnClickListener v1 = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 2);
                        }
                    };

                    View.OnClickListener v2 = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 1);
                        }
                    };

                    View.OnClickListener v3 = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 3);
                        }
                    };

                    if (p1.mErrorDialog != null && p1.mErrorDialog.isShowing()) {
                        p1.mErrorDialog.dismiss();
                    }

                    p1.mErrorDialog = PrinterHelper.createThreeButtonDialog(p1, v1, v2, v3);
                    p1.mErrorDialog.show();
                } else if (activity instanceof MoreSelectActivity) {
                    MoreSelectActivity p2 = (MoreSelectActivity) activity;
                    View.OnClickListener v1 = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 2);
                        }
                    };

                    View.OnClickListener view2 = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 1);
                        }
                    };

                    View.OnClickListener view3 = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 3);
                        }
                    };

                    if (p2.dialog != null && p2.dialog.isShowing()) {
                        p2.dialog.dismiss();
                    }

                    p2.dialog = PrinterHelper.createThreeButtonDialog(p2, v1, view2, view3);
                    p2.dialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public boolean onPasswordCheck(String password) {
        SettingsStore store = SettingsStore.getInstance();
        store.putTypedString("WiFiRemoteUIPasswordSkip", SettingsStore.getPrinterDisplayName(navigator.printer), 1);
        store.initStorage();

        StringBuilder sb = new StringBuilder();
        sb.append(navigator.wifiUrlPath);
        sb.append(password);
        String address = sb.toString();

        navigator.navigate(address, true);
        return true;
    }

    @Override
    public void onProgress(final int status) {
        // The status goes straight to the dialog. Its abort action aborts the connector with 1 and
        // closes this alert.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity p1 = (PrinterFunctionMenuActivity) current;
                    int status1 = status;
                    Action abort = new Action() {
                        @Override
                        public void perform() {
                            // navigator.activity is read when the button is pressed, so it must
                            // still be this activity type at that moment.
                            navigator.connector.abort(1);
                            ((PrinterFunctionMenuActivity) navigator.activity).dismissAlertDialog();
                        }
                    };

                    if (p1.mAlertDialog != null && p1.mAlertDialog.isShowing()) {
                        p1.mAlertDialog.dismiss();
                    }

                    p1.mAlertDialog = PrinterHelper.createDialog(p1, status1, abort);
                    p1.mAlertDialog.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity p2 = (MoreSelectActivity) current;
                    int status2 = status;
                    Action abort1 = new Action() {
                        @Override
                        public void perform() {
                            navigator.connector.abort(1);
                            ((MoreSelectActivity) navigator.activity).dismissAlertDialog();
                        }
                    };

                    if (p2.alertDialog != null && p2.alertDialog.isShowing()) {
                        p2.alertDialog.dismiss();
                    }

                    p2.alertDialog = PrinterHelper.createDialog(p2, status2, abort1);
                    p2.alertDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public void onCancelled() {
        // Closes the alert shown by onProgress.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    ((PrinterFunctionMenuActivity) current).dismissAlertDialog();
                } else if (current instanceof MoreSelectActivity) {
                    ((MoreSelectActivity) current).dismissAlertDialog();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public void onReset() {
        // Asks about retrying. Its only button cancels the connector, and there is no negative
        // button.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity p1 = (PrinterFunctionMenuActivity) current;

                    DialogInterface.OnClickListener click1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (p1.mCapture != null && p1.mCapture.isShowing()) {
                        p1.mCapture.dismiss();
                    }

                    p1.mCapture = new AlertDialogBuilder(p1).setMessage(R.string.dialog_retry_printer_information_delete).setPositiveButton(R.string.yes, click1).create();
                    p1.mCapture.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity p2 = (MoreSelectActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (p2.extraDialog != null && p2.extraDialog.isShowing()) {
                        p2.extraDialog.dismiss();
                    }

                    p2.extraDialog = new AlertDialogBuilder(p2).setMessage(R.string.dialog_retry_printer_information_delete).setPositiveButton(R.string.yes, listener).create();
                    p2.extraDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public void onResult(int result) {
        // Result 0 reconnects on the handler to the stored address with false, where
        // onPasswordCheck passes true. Results 3 and 4 are ignored. Any other code throws on the
        // calling thread, not on the handler.
        if (result != 0) {
            if (result != 3) {
                if (result == 4) return;
                throw new IllegalStateException("onAuthFailure factor:" + result);
            }
        } else {
            navigator.handler.post(new Runnable() {
                @Override
                public void run() {
                    navigator.navigate(navigator.urlPath, false);
                }
            });
        }
    }

    @Override
    public void onInterrupted() {
        // On PrinterFunctionMenuActivity this closes the errorDialog shown by onWaitStart.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    ((PrinterFunctionMenuActivity) current).dismissErrorDialog();
                } else if (current instanceof MoreSelectActivity) {
                    ((MoreSelectActivity) current).dismissDialog();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public void onConnecting() {
        // Shows the connecting notice; its yes button cancels the connector.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity p1 = (PrinterFunctionMenuActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (p1.mMonitorDialog != null && p1.mMonitorDialog.isShowing()) {
                        p1.mMonitorDialog.dismiss();
                    }

                    p1.mMonitorDialog = new AlertDialogBuilder(p1).setMessage(R.string.dialog_remote_ui_connecting).setPositiveButton(R.string.yes, listener).create();
                    p1.mMonitorDialog.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity p2 = (MoreSelectActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (p2.pendingDialog != null && p2.pendingDialog.isShowing()) {
                        p2.pendingDialog.dismiss();
                    }

                    p2.pendingDialog = new AlertDialogBuilder(p2).setMessage(R.string.dialog_remote_ui_connecting).setPositiveButton(R.string.yes, listener).create();
                    p2.pendingDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    @Override
    public void onUnavailable() {
        // Unlike the others, this one has no activity type check and works on any ToolbarActivity.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                navigator.activity.promptWifiConnection();
            }
        });
    }

    @Override
    public void onPrepare() {
        // Shows a non-cancelable progress dialog whose button aborts the connector with 1.
        // onPairingFinished closes it again.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity p1 = (PrinterFunctionMenuActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.abort(1);
                        }
                    };

                    if (p1.mProgressDialog != null && p1.mProgressDialog.isShowing()) {
                        p1.mProgressDialog.dismiss();
                    }

                    p1.mProgressDialog = new NonCancelableProgressDialog(p1);
                    p1.mProgressDialog.setMessage(p1.getString(R.string.dialog_remote_ui_authcheck));
                    p1.mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, p1.getString(R.string.ok), listener);
                    p1.mProgressDialog.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity p2 = (MoreSelectActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.abort(1);
                        }
                    };

                    if (p2.progressDialog != null && p2.progressDialog.isShowing()) {
                        p2.progressDialog.dismiss();
                    }

                    p2.progressDialog = new NonCancelableProgressDialog(p2);
                    p2.progressDialog.setMessage(p2.getString(R.string.dialog_remote_ui_authcheck));
                    p2.progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, p2.getString(R.string.ok), listener);
                    p2.progressDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }
}
