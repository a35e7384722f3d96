/*
 * Reacts to connector events for a remote UI session by updating dialogs on whichever screen the
 * navigator currently holds. Most callbacks post to navigator.handler and read navigator.activity
 * when the posted task runs. They branch on PrinterFunctionMenuActivity or MoreSelectActivity and
 * throw IllegalStateException for any other screen; onUnavailable skips that check. Dialog buttons
 * feed the user's choices back through RemoteUiNavigator.setConnectorMode or navigator.connector.
 * onPasswordCheck stores a setting and navigates on the calling thread, and onResult decides on
 * the calling thread whether to post a navigation.
 */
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
 * Keeps no state beyond the navigator; every callback reads the navigator's activity, handler and
 * connector at the time it runs.
 */
public class RemoteUiActions implements PrinterConnector.ConnectListener {

    public final RemoteUiNavigator navigator;

    public RemoteUiActions(RemoteUiNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * On MoreSelectActivity, this branch closes the progressDialog that onPrepare creates and then
     * clears the field, so a later dismissal finds nothing to close.
     */
    @Override
    public void onPairingFinished() {
        // Posting defers the work to the handler's looper thread, so this callback returns at once
        // and the dialog change happens later.
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    ((PrinterFunctionMenuActivity) current).dismissProgressDialog();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity moreSelectActivity = (MoreSelectActivity) current;
                    if (moreSelectActivity.progressDialog == null) return;
                    if (moreSelectActivity.progressDialog.isShowing()) {
                        moreSelectActivity.progressDialog.dismiss();
                    }
                    // Cleared even when the dialog was no longer showing, so a stale reference is
                    // never reused.
                    moreSelectActivity.progressDialog = null;
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    /**
     * Asks the user to choose among three answers on whichever screen is current; yes, no and
     * cancel set connector mode 2, 1 and 3 respectively.
     */
    @Override
    public void onWaitStart() {
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity activity = navigator.activity;
                if (activity instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity menuActivity = (PrinterFunctionMenuActivity) activity;

                    // Each listener is created for this dialog and captures the navigator, not the
                    // activity, so the mode is set on the navigator even if the screen changes.
                    View.OnClickListener yesListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 2);
                        }
                    };

                    View.OnClickListener noListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 1);
                        }
                    };

                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 3);
                        }
                    };

                    // Any earlier dialog in this field is dismissed before it is replaced, so only
                    // the newest one stays on screen and no showing dialog loses its reference.
                    if (menuActivity.mErrorDialog != null && menuActivity.mErrorDialog.isShowing()) {
                        menuActivity.mErrorDialog.dismiss();
                    }

                    menuActivity.mErrorDialog = PrinterHelper.createThreeButtonDialog(menuActivity, yesListener, noListener, cancelListener);
                    menuActivity.mErrorDialog.show();
                } else if (activity instanceof MoreSelectActivity) {
                    MoreSelectActivity moreSelectActivity = (MoreSelectActivity) activity;
                    View.OnClickListener yesListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 2);
                        }
                    };

                    View.OnClickListener noListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 1);
                        }
                    };

                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            RemoteUiNavigator.setConnectorMode(navigator, 3);
                        }
                    };

                    // Same replace rule as the other branch, applied to the dialog field.
                    if (moreSelectActivity.dialog != null && moreSelectActivity.dialog.isShowing()) {
                        moreSelectActivity.dialog.dismiss();
                    }

                    moreSelectActivity.dialog = PrinterHelper.createThreeButtonDialog(moreSelectActivity, yesListener, noListener, cancelListener);
                    moreSelectActivity.dialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    /**
     * Runs on the calling thread rather than the handler. It stores 1 under the
     * WiFiRemoteUIPasswordSkip key for the printer's display name, then navigates to wifiUrlPath
     * followed directly by the password, with no separator added. It always returns true.
     */
    @Override
    public boolean onPasswordCheck(String password) {
        SettingsStore store = SettingsStore.getInstance();
        store.putTypedString("WiFiRemoteUIPasswordSkip", SettingsStore.getPrinterDisplayName(navigator.printer), 1);
        store.initStorage();

        StringBuilder sb = new StringBuilder();
        sb.append(navigator.wifiUrlPath);
        sb.append(password);
        String address = sb.toString();

        // The password route passes true here, while the success route in onResult passes false
        // with urlPath.
        navigator.navigate(address, true);
        return true;
    }

    /**
     * Shows a status dialog built from status. Its abort action calls connector.abort(1), then
     * reads navigator.activity at that moment, casts it to the branch's screen type and dismisses
     * its alert.
     */
    @Override
    public void onProgress(final int status) {
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity menuActivity = (PrinterFunctionMenuActivity) current;
                    Action abort = new Action() {
                        @Override
                        public void perform() {
                            // abort(1) comes before the dismissal, so the connector is told to
                            // stop even if the cast below fails.
                            navigator.connector.abort(1);
                            ((PrinterFunctionMenuActivity) navigator.activity).dismissAlertDialog();
                        }
                    };

                    if (menuActivity.mAlertDialog != null && menuActivity.mAlertDialog.isShowing()) {
                        menuActivity.mAlertDialog.dismiss();
                    }

                    // status is handed to createDialog unchanged; the dialog content for each
                    // status is decided there.
                    menuActivity.mAlertDialog = PrinterHelper.createDialog(menuActivity, status, abort);
                    menuActivity.mAlertDialog.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity moreSelectActivity = (MoreSelectActivity) current;
                    Action abort = new Action() {
                        @Override
                        public void perform() {
                            navigator.connector.abort(1);
                            ((MoreSelectActivity) navigator.activity).dismissAlertDialog();
                        }
                    };

                    if (moreSelectActivity.alertDialog != null && moreSelectActivity.alertDialog.isShowing()) {
                        moreSelectActivity.alertDialog.dismiss();
                    }

                    moreSelectActivity.alertDialog = PrinterHelper.createDialog(moreSelectActivity, status, abort);
                    moreSelectActivity.alertDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    /**
     * Closes the current screen's alert through its dismissAlertDialog(), the same method the
     * onProgress abort action uses.
     */
    @Override
    public void onCancelled() {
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

    /**
     * Shows a one-button message whose yes answer cancels the connector. The dialog is held in
     * mCapture or extraDialog depending on the screen, and an earlier one still showing is
     * dismissed first.
     */
    @Override
    public void onReset() {
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity menuActivity = (PrinterFunctionMenuActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel() rather than abort(1): the reset and connecting dialogs
                            // cancel the connector, while the progress and auth-check dialogs
                            // abort it.
                            navigator.connector.cancel();
                        }
                    };

                    if (menuActivity.mCapture != null && menuActivity.mCapture.isShowing()) {
                        menuActivity.mCapture.dismiss();
                    }

                    // Only a positive button is set, so the one button offered cancels the
                    // connector.
                    menuActivity.mCapture = new AlertDialogBuilder(menuActivity).setMessage(R.string.dialog_retry_printer_information_delete).setPositiveButton(R.string.yes, listener).create();
                    menuActivity.mCapture.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity moreSelectActivity = (MoreSelectActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (moreSelectActivity.extraDialog != null && moreSelectActivity.extraDialog.isShowing()) {
                        moreSelectActivity.extraDialog.dismiss();
                    }

                    moreSelectActivity.extraDialog = new AlertDialogBuilder(moreSelectActivity).setMessage(R.string.dialog_retry_printer_information_delete).setPositiveButton(R.string.yes, listener).create();
                    moreSelectActivity.extraDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    /**
     * Result 0 posts a navigation to urlPath with false, and 3 and 4 do nothing. Any other value
     * throws IllegalStateException on the calling thread with the value in its message; for
     * example, 5 gives "onAuthFailure factor:5".
     */
    @Override
    public void onResult(int result) {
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

    /**
     * Dismisses a dialog through each screen's own method: dismissErrorDialog() on the menu screen
     * and dismissDialog() on MoreSelectActivity.
     */
    @Override
    public void onInterrupted() {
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

    /**
     * Shows a connecting message whose yes button cancels the connector. The dialog is held in
     * mMonitorDialog or pendingDialog and replaces any earlier one still showing.
     */
    @Override
    public void onConnecting() {
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity menuActivity = (PrinterFunctionMenuActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (menuActivity.mMonitorDialog != null && menuActivity.mMonitorDialog.isShowing()) {
                        menuActivity.mMonitorDialog.dismiss();
                    }

                    // Same single-button shape as onReset's dialog, with the connecting message.
                    menuActivity.mMonitorDialog = new AlertDialogBuilder(menuActivity).setMessage(R.string.dialog_remote_ui_connecting).setPositiveButton(R.string.yes, listener).create();
                    menuActivity.mMonitorDialog.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity moreSelectActivity = (MoreSelectActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.cancel();
                        }
                    };

                    if (moreSelectActivity.pendingDialog != null && moreSelectActivity.pendingDialog.isShowing()) {
                        moreSelectActivity.pendingDialog.dismiss();
                    }

                    moreSelectActivity.pendingDialog = new AlertDialogBuilder(moreSelectActivity).setMessage(R.string.dialog_remote_ui_connecting).setPositiveButton(R.string.yes, listener).create();
                    moreSelectActivity.pendingDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }

    /**
     * Unlike the other callbacks, this one has no screen check; it calls promptWifiConnection() on
     * any ToolbarActivity the navigator holds.
     */
    @Override
    public void onUnavailable() {
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                navigator.activity.promptWifiConnection();
            }
        });
    }

    /**
     * Shows a NonCancelableProgressDialog for the auth check. Its only button is labelled OK but
     * placed as the negative button, and it aborts the connector with 1. onPairingFinished later
     * closes this dialog on MoreSelectActivity.
     */
    @Override
    public void onPrepare() {
        navigator.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarActivity current = navigator.activity;
                if (current instanceof PrinterFunctionMenuActivity) {
                    PrinterFunctionMenuActivity menuActivity = (PrinterFunctionMenuActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.abort(1);
                        }
                    };

                    // Dismissing before reassigning keeps the field the only handle to the visible
                    // dialog.
                    if (menuActivity.mProgressDialog != null && menuActivity.mProgressDialog.isShowing()) {
                        menuActivity.mProgressDialog.dismiss();
                    }

                    menuActivity.mProgressDialog = new NonCancelableProgressDialog(menuActivity);
                    menuActivity.mProgressDialog.setMessage(menuActivity.getString(R.string.dialog_remote_ui_authcheck));
                    menuActivity.mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, menuActivity.getString(R.string.ok), listener);
                    menuActivity.mProgressDialog.show();
                } else if (current instanceof MoreSelectActivity) {
                    MoreSelectActivity moreSelectActivity = (MoreSelectActivity) current;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.connector.abort(1);
                        }
                    };

                    if (moreSelectActivity.progressDialog != null && moreSelectActivity.progressDialog.isShowing()) {
                        moreSelectActivity.progressDialog.dismiss();
                    }

                    moreSelectActivity.progressDialog = new NonCancelableProgressDialog(moreSelectActivity);
                    moreSelectActivity.progressDialog.setMessage(moreSelectActivity.getString(R.string.dialog_remote_ui_authcheck));
                    moreSelectActivity.progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, moreSelectActivity.getString(R.string.ok), listener);
                    moreSelectActivity.progressDialog.show();
                } else {
                    throw new IllegalStateException("");
                }
            }
        });
    }
}
