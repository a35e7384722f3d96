/*
 * Manages one set of reusable dialogs for a Context, each known by an integer type code (1 notice,
 * 2 cancelable spinner, 3 progress bar, 4 spinner, 5 rename input, 7 titled message, 8 radio
 * choice, 9 list, 10 percent bar, 11 confirm). Each show method stores its arguments in fields and
 * records its code in pendingAction; all but showConfirm first close the others through
 * dismissOthers and return early while suspended. dismissAll hides everything and sets suspended,
 * redisplay replays the recorded request from the stored fields, and refresh rebuilds whatever is
 * showing. Most cancel handlers write resultCode and clear pendingAction so a cancelled dialog is
 * not replayed.
 */
package app.ui.dialog;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.print.context.PrinterHelper;
import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class RestoreNetworkStateFragment {
    /**
     * Notice dialog (type 1), built once in the constructor and reused; showNotice only swaps its
     * message.
     */
    public AlertDialog infoDialog = null;
    /**
     * Type 2 dialog, rebuilt by showProgressSpinner whenever it is not already showing.
     */
    public ProgressDialog spinnerProgress = null;
    /**
     * Type 3 dialog; showProgressBar builds it as PrinterHelper's progress dialog when progress is
     * negative, otherwise as a horizontal bar out of 100.
     */
    public ProgressDialog barProgress = null;
    /**
     * Type 4 dialog, rebuilt by showSpinner whenever it is not already showing.
     */
    public ProgressDialog messageProgress = null;
    /**
     * Type 5 dialog with a text field, built once in the constructor and shown by
     * showAlertMessage.
     */
    public AlertDialog renameDialog = null;
    /**
     * Type 7 dialog, built once; showTitled fills its title, message and button labels.
     */
    public AlertDialog titleMessageDialog = null;
    /**
     * Type 8 dialog holding a radio group and a text field that can be hidden, built once in the
     * constructor.
     */
    public AlertDialog checkboxDialog = null;
    /**
     * Type 9 dialog; stays null until the first showList.
     */
    public AlertDialog listDialog = null;
    /**
     * Type 10 dialog with the inflated percentage layout, rebuilt by showPercentProgress when not
     * showing.
     */
    public AlertDialog progressBarDialog = null;
    /**
     * Type 11 dialog, replaced by a new instance on every showConfirm.
     */
    public AlertDialog confirmDialog = null;
    /**
     * Static, so shared by every instance; the checkbox dialog's show listener resets it to an
     * empty string.
     */
    public static String lastInput = "";
    /**
     * Static text written into the checkbox dialog's message view each time that dialog is shown.
     */
    public static String defaultMessage = "";
    /**
     * Read by the checkbox dialog's show listener to pick its starting radio button and whether
     * the text field is visible.
     */
    public boolean hasCustomValue;
    /**
     * Type code of the dialog last requested, or -1 for none; redisplay replays it after a
     * dismissAll.
     */
    public int pendingAction;
    /**
     * Outcome code: 0 after a fresh show or reset, 3 or 8 written by cancel and button handlers,
     * 10 while suspended by dismissAll.
     */
    public int resultCode;
    /**
     * Set by dismissAll and cleared by redisplay; while true, dismissOthers does nothing and the
     * show methods only record their request.
     */
    public boolean suspended;
    /**
     * Last message passed to a show method (empty for showCheckbox); together with title, labels,
     * items and progress fields it lets redisplay and refresh rebuild the same dialog.
     */
    public String message;
    /**
     * Kept apart from message, so a confirm request survives later show calls that overwrite
     * message.
     */
    public String confirmMessage;
    public String title;
    public String positiveLabel;
    public String negativeLabel;
    public int selectedIndex;
    public ArrayList<String> items;
    /**
     * The list dialog reads this field at click or cancel time, so a later showList with a new
     * listener changes what an already built list dialog calls.
     */
    public TaskBase itemListener;
    public DialogInterface.OnClickListener confirmListener;
    public DialogInterface.OnDismissListener confirmDismissListener;
    /**
     * Optional dismiss listeners for the rebuilt dialogs; each is attached only when its dialog is
     * created, so it must be set before the show call that builds that dialog.
     */
    public DialogInterface.OnDismissListener spinnerDismissListener;
    public DialogInterface.OnDismissListener barDismissListener;
    public DialogInterface.OnDismissListener progressBarDismissListener;
    public DialogInterface.OnDismissListener messageDismissListener;
    /**
     * Last progress value for the bar dialogs; a negative value makes showProgressBar build the
     * non-bar style.
     */
    public int progressValue;
    public boolean cancelable;
    public Context context;

    /**
     * Builds the dialogs reused for the life of the object (notice, rename input, titled message,
     * checkbox); the progress, list and confirm dialogs are created later on demand, and nothing
     * is shown here.
     */
    public RestoreNetworkStateFragment(Context context) {
        this.context = context;
        this.progressBarDismissListener = null;
        this.messageDismissListener = null;
        this.barDismissListener = null;
        this.spinnerDismissListener = null;
        // -1 means no request is pending, so a redisplay before any show call displays nothing.
        this.pendingAction = -1;
        this.suspended = false;
        this.infoDialog = PrinterHelper.createSimpleDialog(context, "");
        // Cancelling the notice writes result 3 and drops the pending request, so redisplay will
        // not bring it back.
        this.infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                RestoreNetworkStateFragment.this.resultCode = 3;
                RestoreNetworkStateFragment.this.pendingAction = -1;
            }
        });
        this.spinnerProgress = null;
        this.barProgress = null;
        this.progressBarDialog = null;
        this.messageProgress = null;
        // Fetches the layout inflater service by its string name to inflate the rename view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View dialogView = inflater.inflate(R.layout.rename_input_dialog, null);
        EditText input = (EditText) dialogView.findViewById(R.id.text_dialog_field);
        this.renameDialog = new AlertDialogBuilder(context).setTitle(R.string.id_rename).setPositiveButton(R.string.id_change, new TextDiscardListener(input)).setNegativeButton(R.string.id_cancel, new CancelDialogListener()).create();
        // Zero spacing on every side, so the inflated view fills the dialog's content area.
        this.renameDialog.setView(dialogView, 0, 0, 0, 0);
        this.renameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                RestoreNetworkStateFragment.this.resultCode = 8;
                RestoreNetworkStateFragment.this.pendingAction = -1;
            }
        });
        // Clears the field on every show, so text typed before a cancel or an earlier show does
        // not reappear.
        this.renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                EditText input = (EditText) RestoreNetworkStateFragment.this.renameDialog.findViewById(R.id.text_dialog_field);
                input.setText("");
            }
        });
        // Title and message start empty and are filled by showTitled before each display.
        this.titleMessageDialog = new AlertDialogBuilder(this.context).setTitle("").setMessage("").setPositiveButton(R.string.id_close, new DismissDialogListener()).setNegativeButton(2131821150, new DialogCancelClickListener()).create();
        this.titleMessageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                RestoreNetworkStateFragment.this.resultCode = 8;
                RestoreNetworkStateFragment.this.pendingAction = -1;
            }
        });
        LayoutInflater checkboxInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // The radio_buttons layout supplies the radio group, message view, label and text field
        // that the show listener below sets up.
        View checkboxView = checkboxInflater.inflate(R.layout.radio_buttons, null);
        TextView inputLabel = (TextView) checkboxView.findViewById(R.id.input_text_label);
        EditText inputField = (EditText) checkboxView.findViewById(R.id.input_text_field);
        AlertDialog.Builder builder = new AlertDialogBuilder(context);
        AlertDialog dialog = builder.setPositiveButton(R.string.id_ok, new TextInputClickListener(this, inputField)).setNegativeButton(R.string.id_cancel, new CancelClickListener(this)).create();
        RadioGroup group = (RadioGroup) checkboxView.findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(new CustomInputRadioListener(this, inputLabel, inputField));
        dialog.setView(checkboxView, 0, 0, 0, 0);
        this.checkboxDialog = dialog;
        this.checkboxDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                RestoreNetworkStateFragment.this.resultCode = 8;
                RestoreNetworkStateFragment.this.pendingAction = -1;
            }
        });
        // Runs on every show and rebuilds the dialog's state from scratch: the static default
        // message, an empty lastInput and field, then the radio selection chosen by
        // hasCustomValue.
        this.checkboxDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                TextView label = (TextView) RestoreNetworkStateFragment.this.checkboxDialog.findViewById(R.id.input_text_label);
                TextView messageView = (TextView) RestoreNetworkStateFragment.this.checkboxDialog.findViewById(R.id.radio_dialog_message);
                messageView.setText(RestoreNetworkStateFragment.defaultMessage);
                RestoreNetworkStateFragment.lastInput = "";
                EditText input = (EditText) RestoreNetworkStateFragment.this.checkboxDialog.findViewById(R.id.input_text_field);
                input.setText("");
                RadioGroup radios = (RadioGroup) RestoreNetworkStateFragment.this.checkboxDialog.findViewById(R.id.radioGroup);
                // With hasCustomValue false, the default radio is checked and the label and field
                // are hidden, with the field disabled so it takes no input; with true, the custom
                // radio is checked and both are shown and enabled.
                if (!RestoreNetworkStateFragment.this.hasCustomValue) {
                    radios.check(R.id.radio_option_default);
                    label.setVisibility(View.INVISIBLE);
                    input.setVisibility(View.INVISIBLE);
                    input.setEnabled(false);
                } else {
                    radios.check(R.id.radio_option_custom);
                    label.setVisibility(View.VISIBLE);
                    input.setVisibility(View.VISIBLE);
                    input.setEnabled(true);
                }
            }
        });
    }

    /**
     * Clears the pending request and the result; while suspended it stops there, because
     * dismissAll already hid the dialogs, otherwise dismissOthers(-1) closes every dialog, since
     * no type code is -1.
     */
    public void reset() {
        this.pendingAction = -1;
        this.resultCode = 0;
        if (this.suspended) {
            return;
        }
        dismissOthers(-1);
    }

    // Dismisses every showing dialog except the given type; -2 keeps the pending action.
    public final void dismissOthers(int except) {
        // Returns at once while suspended: dismissAll has already hidden everything, and the
        // pending request must survive for redisplay.
        if (this.suspended) {
            return;
        }
        // Each dialog is checked for null and isShowing first, so missing or closed dialogs are
        // skipped; an exception from one dismissal is caught here, and the checks after it do not
        // run.
        try {
            if (this.infoDialog != null && this.infoDialog.isShowing() && except != 1) {
                PrinterHelper.dismissDialogSafely(this.infoDialog);
            }
            if (this.spinnerProgress != null && this.spinnerProgress.isShowing() && except != 2) {
                PrinterHelper.dismissDialogSafely(this.spinnerProgress);
            }
            if (this.barProgress != null && this.barProgress.isShowing() && except != 3) {
                PrinterHelper.dismissDialogSafely(this.barProgress);
            }
            if (this.progressBarDialog != null && this.progressBarDialog.isShowing() && except != 10) {
                PrinterHelper.dismissDialogSafely(this.progressBarDialog);
            }
            if (this.messageProgress != null && this.messageProgress.isShowing() && except != 4) {
                PrinterHelper.dismissDialogSafely(this.messageProgress);
            }
            if (this.renameDialog != null && this.renameDialog.isShowing() && except != 5) {
                PrinterHelper.dismissDialogSafely(this.renameDialog);
            }
            if (this.titleMessageDialog != null && this.titleMessageDialog.isShowing() && except != 7) {
                PrinterHelper.dismissDialogSafely(this.titleMessageDialog);
            }
            if (this.checkboxDialog != null && this.checkboxDialog.isShowing() && except != 8) {
                PrinterHelper.dismissDialogSafely(this.checkboxDialog);
            }
            if (this.listDialog != null && this.listDialog.isShowing() && except != 9) {
                PrinterHelper.dismissDialogSafely(this.listDialog);
            }
            if (this.confirmDialog != null && this.confirmDialog.isShowing() && except != 11) {
                PrinterHelper.dismissDialogSafely(this.confirmDialog);
            }
        } catch (Exception e) {
            e.toString();
        }
        // Show methods pass their own code and then set pendingAction themselves; e.g. showNotice
        // calls dismissOthers(1), which closes all but the notice and sets -1, and then showNotice
        // writes 1.
        if (except != -2) {
            this.pendingAction = -1;
        }
    }

    /**
     * Answers for a single type code; an unknown code such as 6, or a dialog not yet built, gives
     * false.
     */
    public boolean isShowingType(int type) {
        if (this.infoDialog != null && type == 1) {
            return this.infoDialog.isShowing();
        }
        if (this.spinnerProgress != null && type == 2) {
            return this.spinnerProgress.isShowing();
        }
        if (this.barProgress != null && type == 3) {
            return this.barProgress.isShowing();
        }
        if (this.progressBarDialog != null && type == 10) {
            return this.progressBarDialog.isShowing();
        }
        if (this.messageProgress != null && type == 4) {
            return this.messageProgress.isShowing();
        }
        if (this.renameDialog != null && type == 5) {
            return this.renameDialog.isShowing();
        }
        if (this.titleMessageDialog != null && type == 7) {
            return this.titleMessageDialog.isShowing();
        }
        if (this.checkboxDialog != null && type == 8) {
            return this.checkboxDialog.isShowing();
        }
        if (this.listDialog != null && type == 9) {
            return this.listDialog.isShowing();
        }
        if (this.confirmDialog != null && type == 11) {
            return this.confirmDialog.isShowing();
        }
        return false;
    }

    /**
     * Hides every dialog and enters the suspended state, keeping pendingAction only when something
     * was showing.
     */
    public void dismissAll() {
        boolean dialogShowing;
        // True when any of the ten dialogs is currently showing.
        if ((this.infoDialog == null || !this.infoDialog.isShowing()) && ((this.spinnerProgress == null || !this.spinnerProgress.isShowing()) && ((this.barProgress == null || !this.barProgress.isShowing()) && ((this.progressBarDialog == null || !this.progressBarDialog.isShowing()) && ((this.messageProgress == null || !this.messageProgress.isShowing()) && ((this.renameDialog == null || !this.renameDialog.isShowing()) && ((this.titleMessageDialog == null || !this.titleMessageDialog.isShowing()) && ((this.checkboxDialog == null || !this.checkboxDialog.isShowing()) && ((this.listDialog == null || !this.listDialog.isShowing()) && (this.confirmDialog == null || !this.confirmDialog.isShowing())))))))))) {
            dialogShowing = false;
        } else {
            dialogShowing = true;
        }
        // With nothing on screen the recorded request is dropped, so a later redisplay shows
        // nothing.
        if (!dialogShowing) {
            this.pendingAction = -1;
        }
        // -2 matches no type code, so every dialog is dismissed while pendingAction is kept; this
        // must run before suspended is set, because dismissOthers returns at once when suspended.
        dismissOthers(-2);
        this.suspended = true;
        this.resultCode = 10;
    }

    /**
     * Leaves the suspended state and replays the recorded request with the arguments stored by its
     * last show call; -1 or any code not listed shows nothing.
     */
    public void redisplay() {
        // Cleared first because the replayed show methods, apart from showConfirm, return early
        // while suspended.
        this.suspended = false;
        this.resultCode = 0;
        if (this.pendingAction == 1) {
            showNotice(this.message);
        } else if (this.pendingAction == 2) {
            showProgressSpinner(this.message);
        } else if (this.pendingAction == 3) {
            showProgressBar(this.message, this.cancelable, this.progressValue);
        } else if (this.pendingAction == 10) {
            showPercentProgress(this.message, this.cancelable, this.progressValue);
        } else if (this.pendingAction == 4) {
            showSpinner(this.message);
        } else if (this.pendingAction == 5) {
            showAlertMessage(this.message);
        } else if (this.pendingAction == 7) {
            showTitled(this.title, this.message, this.positiveLabel, this.negativeLabel);
        } else if (this.pendingAction == 8) {
            showCheckbox();
        } else if (this.pendingAction == 9) {
            showList(this.title, this.message, this.selectedIndex, this.negativeLabel, this.items, this.itemListener);
        } else if (this.pendingAction == 11) {
            showConfirm(this.confirmMessage, this.confirmListener, this.confirmDismissListener);
        }
    }

    /**
     * Rebuilds each showing dialog by dismissing it and calling its show method again with the
     * stored fields: progress, spinner, list and confirm dialogs get new instances, and the
     * constructor-built ones are shown again. If several are showing, the first rebuild's
     * dismissOthers closes the rest, except the confirm dialog.
     */
    public void refresh() {
        if (this.infoDialog != null && this.infoDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.infoDialog);
            showNotice(this.message);
        }
        if (this.spinnerProgress != null && this.spinnerProgress.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.spinnerProgress);
            showProgressSpinner(this.message);
        }
        if (this.barProgress != null && this.barProgress.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.barProgress);
            showProgressBar(this.message, this.cancelable, this.progressValue);
        }
        if (this.progressBarDialog != null && this.progressBarDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.progressBarDialog);
            showPercentProgress(this.message, this.cancelable, this.progressValue);
        }
        if (this.messageProgress != null && this.messageProgress.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.messageProgress);
            showSpinner(this.message);
        }
        if (this.renameDialog != null && this.renameDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.renameDialog);
            showAlertMessage(this.message);
        }
        if (this.titleMessageDialog != null && this.titleMessageDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.titleMessageDialog);
            showTitled(this.title, this.message, this.positiveLabel, this.negativeLabel);
        }
        if (this.checkboxDialog != null && this.checkboxDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.checkboxDialog);
            showCheckbox();
        }
        if (this.listDialog != null && this.listDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.listDialog);
            showList(this.title, this.message, this.selectedIndex, this.negativeLabel, this.items, this.itemListener);
        }
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            PrinterHelper.dismissDialogSafely(this.confirmDialog);
            showConfirm(this.confirmMessage, this.confirmListener, this.confirmDismissListener);
        }
    }

    /**
     * Attaches listener to the notice dialog through DismissListenerWrapper, so passing null is
     * accepted and makes dismissal call nothing.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.infoDialog.setOnDismissListener(new DismissListenerWrapper(this, listener));
    }

    /**
     * Builds and shows a new confirm dialog on each call, with a null title, one positive button
     * wired to listener, and the dismiss wrapper below.
     */
    public void showConfirm(String message, DialogInterface.OnClickListener listener, final DialogInterface.OnDismissListener dismissListener) {
        this.confirmMessage = message;
        this.confirmListener = listener;
        // The wrapper lets a null dismissListener be stored and passed back by redisplay and
        // refresh without a null check at dismiss time.
        this.confirmDismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        };
        this.resultCode = 0;
        this.pendingAction = 11;
        Context appContext = MyApplication.getAppContext();
        // The shown text is the continue-confirmation string resource, fetched through the
        // application context; message is only kept in confirmMessage.
        String continueMessage = appContext.getString(R.string.ids_std_continue_confirmation_message);
        this.confirmDialog = new AlertDialogBuilder(this.context).setTitle((CharSequence) null).setMessage(continueMessage).setPositiveButton(R.string.ids_std_continue, this.confirmListener).setOnDismissListener(this.confirmDismissListener).create();
        this.confirmDialog.show();
    }

    /**
     * Returns false when the dialog is missing or show throws; true when it is shown, already
     * showing, or only recorded because the object is suspended.
     */
    public boolean showCheckbox() {
        if (this.checkboxDialog == null) {
            return false;
        }
        // Resets the shared title and message; this dialog's text comes from defaultMessage in its
        // show listener instead.
        this.title = null;
        this.message = "";
        dismissOthers(8);
        this.pendingAction = 8;
        if (this.suspended) {
            return true;
        }
        if (!this.checkboxDialog.isShowing()) {
            // Result 3 is written as the dialog opens, before any button is pressed.
            this.resultCode = 3;
            try {
                this.checkboxDialog.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        return true;
    }

    /**
     * Type 4: a new dialog is built only when none is showing, otherwise the existing one just
     * gets the new message; the result is false only if show throws.
     */
    public boolean showSpinner(String message) {
        this.title = null;
        this.message = message;
        dismissOthers(4);
        this.pendingAction = 4;
        if (this.suspended) {
            return true;
        }
        boolean firstTime = false;
        if (this.messageProgress == null || !this.messageProgress.isShowing()) {
            firstTime = true;
        }
        if (firstTime) {
            // A fresh dialog on each build, so a messageDismissListener set since the last build
            // is picked up here.
            this.messageProgress = PrinterHelper.createProgressDialog(this.context, "", false);
            this.messageProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    RestoreNetworkStateFragment.this.resultCode = 8;
                    RestoreNetworkStateFragment.this.pendingAction = -1;
                }
            });
            if (this.messageDismissListener != null) {
                this.messageProgress.setOnDismissListener(this.messageDismissListener);
            }
            try {
                this.messageProgress.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        // Runs on both paths; e.g. a second showSpinner("Sending") while the first is visible only
        // changes the text.
        this.messageProgress.setMessage(this.message);
        return true;
    }

    /**
     * Returns false if the notice dialog is missing or show throws, otherwise true.
     */
    public boolean showNotice(String message) {
        if (this.infoDialog == null) {
            return false;
        }
        this.title = null;
        this.message = message;
        dismissOthers(1);
        this.pendingAction = 1;
        if (this.suspended) {
            return true;
        }
        // The message is set before the isShowing check, so a notice already on screen is updated
        // in place and keeps its resultCode.
        this.infoDialog.setMessage(message);
        if (!this.infoDialog.isShowing()) {
            try {
                this.resultCode = 0;
                this.infoDialog.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns nothing; when listDialog is already showing, the new message and items are put into
     * it, otherwise a new dialog is built.
     */
    public void showList(String title, String message, int selectedIndex, String negativeLabel, ArrayList<String> items, TaskBase listener) {
        this.title = title;
        this.message = message;
        this.selectedIndex = selectedIndex;
        this.items = items;
        this.negativeLabel = negativeLabel;
        this.itemListener = listener;
        dismissOthers(9);
        this.pendingAction = 9;
        if (this.suspended) {
            return;
        }
        boolean needsCreate = this.listDialog == null || !this.listDialog.isShowing();
        // In-place path: title, selected index and negative label are not reapplied, only the
        // message text and the adapter contents; with no adapter nothing changes.
        if (!needsCreate) {
            TextView textView = (TextView) this.listDialog.findViewById(R.id.text_dialog_alert_message);
            if (textView != null) {
                textView.setText(message);
            }
            ListView listView = (ListView) this.listDialog.findViewById(R.id.list);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ArrayAdapter<String> adapter = (ArrayAdapter) listView.getAdapter();
            if (adapter != null) {
                // Cleared and refilled in order, e.g. items [A, B] replace whatever rows were
                // there; a null items list leaves the adapter empty.
                adapter.clear();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        adapter.add(items.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        // The item click reads itemListener from the field at click time and calls execute; the
        // clicked position is not passed on.
        this.listDialog = PrinterHelper.createListDialog(this.context, title, message, selectedIndex, negativeLabel, items, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (RestoreNetworkStateFragment.this.itemListener != null) {
                    RestoreNetworkStateFragment.this.itemListener.execute();
                }
            }
        });
        // Guarded against a null result: then nothing is shown and no cancel handler is set.
        if (this.listDialog != null) {
            // Cancelling calls prepare on the listener instead of writing resultCode, and
            // pendingAction stays 9.
            this.listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (RestoreNetworkStateFragment.this.itemListener != null) {
                        RestoreNetworkStateFragment.this.itemListener.prepare();
                    }
                }
            });
            this.listDialog.show();
        }
    }

    /**
     * Reuses the constructor-built dialog: title and message are set on every call, but the show
     * listener applies the button labels, so a call while it is visible changes only title and
     * message.
     */
    public boolean showTitled(String title, String message, String positiveLabel, String negativeLabel) {
        if (this.titleMessageDialog == null) {
            return false;
        }
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        dismissOthers(7);
        this.pendingAction = 7;
        if (this.suspended) {
            return true;
        }
        this.titleMessageDialog.setTitle(title);
        this.titleMessageDialog.setMessage(message);
        if (!this.titleMessageDialog.isShowing()) {
            this.resultCode = 0;
            try {
                // Set before show because the AlertDialog buttons exist only once the dialog is
                // shown; the listener reads positiveLabel and negativeLabel from the fields at
                // that moment.
                this.titleMessageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        Button ok = RestoreNetworkStateFragment.this.titleMessageDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // Setting the button's own click listener replaces the handler given to
                        // the builder, so OK writes 3 and dismisses the dialog itself.
                        ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                RestoreNetworkStateFragment.this.resultCode = 3;
                                RestoreNetworkStateFragment.this.titleMessageDialog.dismiss();
                            }
                        });
                        ok.setText(RestoreNetworkStateFragment.this.positiveLabel);
                        Button cancel = RestoreNetworkStateFragment.this.titleMessageDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        if (cancel != null) {
                            // A null negativeLabel hides the second button, which gives a
                            // one-button dialog.
                            if (RestoreNetworkStateFragment.this.negativeLabel == null) {
                                cancel.setVisibility(View.GONE);
                            } else {
                                cancel.setText(RestoreNetworkStateFragment.this.negativeLabel);
                            }
                        }
                    }
                });
                this.titleMessageDialog.show();
            } catch (Exception e) {
                Log.getStackTraceString(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the rename input dialog (type 5) and puts message into its alert text view; false only
     * when the dialog is missing or show throws.
     */
    public boolean showAlertMessage(String message) {
        if (this.renameDialog == null) {
            return false;
        }
        this.title = null;
        this.message = message;
        dismissOthers(5);
        this.pendingAction = 5;
        if (this.suspended) {
            return true;
        }
        if (!this.renameDialog.isShowing()) {
            // Result 3 is written as the dialog opens.
            this.resultCode = 3;
            try {
                this.renameDialog.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        // Looked up after show, since the dialog's views can be found only once it has been
        // created; the null check covers a layout without this view.
        TextView textView = (TextView) this.renameDialog.findViewById(R.id.text_dialog_alert_message);
        if (textView != null) {
            textView.setText(message);
        }
        return true;
    }

    /**
     * Passes -1 as progress, which makes showProgressBar build the non-bar style dialog.
     */
    public boolean showProgressDefault(String message, boolean cancelable) {
        return showProgressBar(message, cancelable, -1);
    }

    /**
     * Type 3: builds the dialog only when none is showing, then on both paths sets message and
     * progress; e.g. a call with 40 then 55 while visible creates one horizontal bar and moves it
     * from 40 to 55 of 100.
     */
    public boolean showProgressBar(String message, boolean cancelable, int progress) {
        this.title = null;
        this.message = message;
        this.cancelable = cancelable;
        this.progressValue = progress;
        dismissOthers(3);
        this.pendingAction = 3;
        if (this.suspended) {
            return true;
        }
        boolean firstTime = false;
        if (this.barProgress == null || !this.barProgress.isShowing()) {
            firstTime = true;
        }
        if (firstTime) {
            // The style is chosen only at build time: a negative progress uses PrinterHelper's
            // progress dialog, and later non-negative calls while it is showing leave that style
            // in place.
            if (progress < 0) {
                this.barProgress = PrinterHelper.createProgressDialog(this.context, "", cancelable);
            } else {
                NonCancelableProgressDialog dialog = new NonCancelableProgressDialog(this.context);
                dialog.setMessage("");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setProgress(progress);
                if (cancelable) {
                    // The Cancel button cancels the dialog, so the cancel handler below writes 8
                    // and clears the pending request.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.id_cancel), new CancelClickListener(this));
                    this.barProgress = dialog;
                } else {
                    this.barProgress = dialog;
                }
            }
            this.barProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    RestoreNetworkStateFragment.this.resultCode = 8;
                    RestoreNetworkStateFragment.this.pendingAction = -1;
                }
            });
            if (this.barDismissListener != null) {
                this.barProgress.setOnDismissListener(this.barDismissListener);
            }
            // Reset to 0 just before show, so a fresh display does not report an earlier outcome.
            this.resultCode = 0;
            try {
                this.barProgress.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        this.barProgress.setMessage(this.message);
        this.barProgress.setProgress(progress);
        return true;
    }

    /**
     * Type 10: same flow as showProgressBar, but with an inflated layout that shows a numeric
     * percentage beside the bar.
     */
    public boolean showPercentProgress(String message, boolean cancelable, int progress) {
        this.title = null;
        this.message = message;
        this.cancelable = cancelable;
        this.progressValue = progress;
        dismissOthers(10);
        this.pendingAction = 10;
        if (this.suspended) {
            return true;
        }
        boolean firstTime = false;
        if (this.progressBarDialog == null || !this.progressBarDialog.isShowing()) {
            firstTime = true;
        }
        if (firstTime) {
            // The text and bar values set here are overwritten after show by the lookups below,
            // which run on both paths.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            View dialogView = inflater.inflate(R.layout.progress_bar_dialog, null);
            TextView message_text = (TextView) dialogView.findViewById(R.id.text_dialog_alert_message);
            message_text.setText("");
            TextView progress_text = (TextView) dialogView.findViewById(R.id.txtPercentage);
            // Concatenated with an empty string, so 42 becomes the text "42".
            progress_text.setText("" + progress);
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressbar);
            progressBar.setProgress(progress);
            AlertDialog dialog = new AlertDialogBuilder(this.context).create();
            dialog.setView(dialogView, 0, 0, 0, 0);
            if (cancelable) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.id_cancel), new DialogCancelOnClickListener());
            }
            this.progressBarDialog = dialog;
            this.progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    RestoreNetworkStateFragment.this.resultCode = 8;
                    RestoreNetworkStateFragment.this.pendingAction = -1;
                }
            });
            if (this.progressBarDismissListener != null) {
                this.progressBarDialog.setOnDismissListener(this.progressBarDismissListener);
            }
            this.resultCode = 0;
            try {
                this.progressBarDialog.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        // Views are found through the dialog after show; for a dialog already visible this is the
        // whole update, e.g. progress 75 sets the text to "75" and the bar to 75.
        TextView message_text = (TextView) this.progressBarDialog.findViewById(R.id.text_dialog_alert_message);
        message_text.setText(message);
        TextView progress_text = (TextView) this.progressBarDialog.findViewById(R.id.txtPercentage);
        progress_text.setText("" + progress);
        ProgressBar progressBar = (ProgressBar) this.progressBarDialog.findViewById(R.id.progressbar);
        progressBar.setProgress(progress);
        return true;
    }

    /**
     * Type 2: built with true as the flag, rebuilt only when not showing, and otherwise just given
     * the new message.
     */
    public boolean showProgressSpinner(String message) {
        this.title = null;
        this.message = message;
        dismissOthers(2);
        this.pendingAction = 2;
        if (this.suspended) {
            return true;
        }
        boolean firstTime = false;
        if (this.spinnerProgress == null || !this.spinnerProgress.isShowing()) {
            firstTime = true;
        }
        if (firstTime) {
            this.spinnerProgress = PrinterHelper.createProgressDialog(this.context, "", true);
            // Writes 8 on cancel but leaves pendingAction at 2; a later dismissAll that finds
            // nothing showing clears it.
            this.spinnerProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    RestoreNetworkStateFragment.this.resultCode = 8;
                }
            });
            if (this.spinnerDismissListener != null) {
                this.spinnerProgress.setOnDismissListener(this.spinnerDismissListener);
            }
            this.resultCode = 0;
            try {
                this.spinnerProgress.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        this.spinnerProgress.setMessage(this.message);
        return true;
    }
}
