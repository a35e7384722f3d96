/*
 * Receives the connection events of a remote copy session and turns them into dialogs on the copy
 * activity or into a result code for CopyService. The UI events post a Runnable to
 * service.mainHandler and then replace one of the activity's dialog slots (loadingDialog, dialog,
 * alertDialog, pauseAlertDialog or pauseDialog), dismissing the old dialog first so each slot
 * shows at most one. onPasswordCheck and onResult run on the calling thread instead: they write
 * service.resultCode and count down service.latch. Each dialog button reports back through
 * service.listener or CopyService.notifyActivity.
 */
package app.copy.callback;

import android.content.DialogInterface;
import android.view.View;

import app.device.printer.PrinterDevice;
import app.menu.PrinterConnector;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.ui.dialog.Action;
import app.util.EventLogger;

import jp.co.fenrovex.bsd.ad.pixmaprint.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class CopyCallback implements PrinterConnector.ConnectListener {
    public final CopyService service;
    /**
     * Only passed to EventLogger.setFlag, when the password check succeeds.
     */
    public final PrinterDevice settings;
    public final IJCopyActivity activity;

    public CopyCallback(CopyService service, PrinterDevice settings, IJCopyActivity activity) {
        this.service = service;
        this.settings = settings;
        this.activity = activity;
    }

    @Override
    public void onPairingFinished() {
        // The work runs through the handler so the dialog is handled on the handler's thread. A
        // missing loadingDialog means there is nothing to close, and the slot is set to null
        // afterwards so a later onPrepare starts from an empty slot.
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity act = CopyCallback.this.activity;
                if ( act.loadingDialog == null ) {
                    return;
                }
                else if ( act.loadingDialog.isShowing () ) {
                    act.loadingDialog.dismiss();
                }
                act.loadingDialog = null;
            }
        } );
    }

    @Override
    public void onWaitStart() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity act = CopyCallback.this.activity;
                // Closes the wait dialog and any earlier three-button dialog before a new one is
                // built.
                act.dismissWaitDialog();
                if (act.dialog != null
                    && act.dialog.isShowing()) {
                    act.dialog.dismiss();
                }
                // The three buttons send codes 2, 1 and 3, in the order their listeners are
                // passed, each forwarded with the service and activity to
                // CopyService.notifyActivity.
                act.dialog = PrinterHelper.createThreeButtonDialog( act,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CopyService.notifyActivity(service, 2, activity);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CopyService.notifyActivity(service, 1, activity);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CopyService.notifyActivity(service, 3, activity);
                            }
                        }
                    );
                act.dialog.show();
                }
            }
        );
    }

    @Override
    public boolean onPasswordCheck(String password) {
        // An updateRemoteName result of 0 records the password-skip flag and finishes with
        // resultCode 0, and a result of 1 finishes with -7. Both cases set resultCode before
        // counting down the latch, so the value is in place when the latch releases.
        switch ( CopyService.updateRemoteName( service, password, "TPWF" ) ) {
            case 0:
                EventLogger.setFlag(settings, SettingsStore.getInstance(), "WiFiRemoteCopyPasswordSkip", 1);
                service.resultCode = 0;
                service.latch.countDown();
                return true;
            case 1:
                service.resultCode = -7;
                service.latch.countDown();
                return true;
            // Any other result returns false and leaves resultCode and the latch untouched, so
            // nothing waiting on the latch is released here.
            default:
                return false;
        }
    }

    @Override
    public void onProgress(final int code) {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity act = CopyCallback.this.activity;
                if (act.alertDialog != null
                    && act.alertDialog.isShowing()) {
                    act.alertDialog.dismiss();
                }
                // Replaces the alert dialog with one built for the given code. Its action aborts
                // the session through listener.abort(1) and then closes that dialog.
                act.alertDialog = PrinterHelper.createDialog( act, code,
                        new Action() {
                            @Override
                            public void perform() {
                                service.listener.abort(1);
                                activity.dismissAlertDialog();
                            }
                        }
                    );
                act.alertDialog.show();
            }
        } );
    }

    @Override
    public void onCancelled() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissAlertDialog();
            }
        } );
    }

    @Override
    public void onReset() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity act = CopyCallback.this.activity;
                // The button set below cancels the session through service.listener.cancel().
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        service.listener.cancel();
                    }
                };

                if (act.pauseAlertDialog != null
                    && act.pauseAlertDialog.isShowing()) {
                    act.pauseAlertDialog.dismiss();
                }

                act.pauseAlertDialog = new AlertDialogBuilder(act)
                    .setMessage(2131820752)
                    .setPositiveButton(2131821172, clickListener)
                    .create();

                act.pauseAlertDialog.show();
        } });
    }

    @Override
    public void onResult(int result) {
        switch ( result ) {
            case 0:
                // For result 0 the code comes from the remote mode: -4 and -2 pass through, 2
                // becomes -3, and any other mode leaves resultCode as it was. For example, result
                // 0 with mode 2 ends with resultCode -3, while result 4 ends with -9.
                switch ( service.queryRemoteMode() ) {
                    case -4:
                        service.resultCode = -4;
                        break;
                    case -2:
                        service.resultCode = -2;
                        break;
                    case 2:
                        service.resultCode = -3;
                        break;
                }
                break;
            case 3:
                service.resultCode = -7;
                break;
            case 4:
                service.resultCode = -9;
                break;
            default:
                // An unknown result throws before the latch is counted down.
                throw new IllegalStateException( EventLogger.formatMessage( "onAuthFailure factor:", result ) );
        }
        // Reached only for results 0, 3 and 4, after any change to resultCode.
        service.latch.countDown();
    }

    @Override
    public void onInterrupted() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissThreeButtonDialog();
        } });
    }

    @Override
    public void onConnecting() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity act = CopyCallback.this.activity;
                // Has the same shape as onReset but fills pauseDialog with its own message. The
                // button again calls listener.cancel().
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        service.listener.cancel();
                    }
                };

                if (act.pauseDialog != null
                    && act.pauseDialog.isShowing()) {
                    act.pauseDialog.dismiss();
                }

                act.pauseDialog = new AlertDialogBuilder(act)
                    .setMessage(2131820753)
                    .setPositiveButton(2131821172, clickListener)
                    .create();

                act.pauseDialog.show();
            }
        });
    }

    @Override
    public void onUnavailable() {
        // Asks the activity, used as a ToolbarActivity, to prompt for a Wi-Fi connection on the
        // handler's thread.
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ToolbarActivity) CopyCallback.this.activity).promptWifiConnection();
            }
        });
    }

    @Override
    public void onPrepare() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity act = CopyCallback.this.activity;
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        service.listener.abort(1);
                    }
                };
                if ( act.loadingDialog != null && act.loadingDialog.isShowing() ) {
                    act.loadingDialog.dismiss();
                }
                // A fresh NonCancelableProgressDialog replaces any one that is showing. Its
                // negative button aborts through listener.abort(1), and onPairingFinished later
                // dismisses it and clears the slot.
                act.loadingDialog = new NonCancelableProgressDialog(act);
                act.loadingDialog.setMessage(act.getString(2131820766));
                act.loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, act.getString(2131821155), onClickListener);
                act.loadingDialog.show();
        } } );
    }
}
