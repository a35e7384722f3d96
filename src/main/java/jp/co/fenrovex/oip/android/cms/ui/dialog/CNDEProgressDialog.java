/*
 * Builds an Android ProgressDialog from the fragment's arguments and reports its show, cancel and
 * dismiss events to a ProgressListener taken from those same arguments. onCreateDialog reads
 * Listener, Title, Message, NegativeButtonTitle, Max and ProgressStyle, and configures a bar or a
 * spinner that starts at 0. The inherited result and cancelled fields carry state between the
 * callbacks. Creation and showing reset result to 0, while the back-key cancel and the negative
 * button set it to 2. onDismiss then passes that value to onDialogDismissed. The progressDialog
 * field is reused until a dismissal clears it.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * ProgressDialog. <BR>
 */
public class CNDEProgressDialog extends CNDEBaseDialog {
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Listener.
     */
    public ProgressListener listener = null;

    /**
     * ProgressDialog.
     */
    public ProgressDialog progressDialog = null;

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Callback
     */
    public interface ProgressListener {
        /**
         * Called when Dialog shown
         *
         * @param tag        Tag
         * @param dialog     Dialog
         */
        void onDialogShown(String tag, AlertDialog dialog);

        /**
         * Called when Dialog dismissed
         *
         * @param tag        Tag
         * @param result     Result
         */
        void onDialogDismissed(String tag, int result);

        /**
         * Called when Dialog cancelled
         *
         * @param tag        Tag
         */
        void onDialogCancelled(String tag);
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Called when Dialog cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The 2 stored here is the value that onDismiss later passes to onDialogDismissed, so a
        // listener sees the cancel twice: once now and once in the dismiss result.
        super.onCancel(dialog);
        result = 2;
        if (listener != null) {
            listener.onDialogCancelled(getTag());
        }
    }

    /**
     * Creation.
     */
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // State is reset before anything else, so every creation starts with result 0 and no
        // cancel recorded, even when the existing dialog is returned below.
        this.cancelled = false;
        this.result = 0;

        // Parameters
        Bundle args = getArguments();
        // The listener is taken only if the parcelable also implements ProgressListener. Otherwise
        // the field keeps its current value, which is null on a fresh instance.
        Parcelable listenerArg = args.getParcelable("Listener");
        if (listenerArg instanceof ProgressListener) {
            listener = (ProgressListener) listenerArg;
        }
        String title = args.getString("Title", null);
        String message = args.getString("Message", null);
        String negative = args.getString("NegativeButtonTitle", null);
        // An absent Max reads as 0 and an absent ProgressStyle as false, which selects the
        // horizontal bar.
        int max = args.getInt("Max");
        boolean styleSpinner = args.getBoolean("ProgressStyle");

        // Until onDismiss clears the field, the same dialog is returned and the arguments read
        // above are not reapplied to it.
        if (progressDialog != null) {
            return progressDialog;
        }

        progressDialog = new ProgressDialog(this.getActivity());

        // title
        if (title != null) {
            progressDialog.setTitle(title);
        }

        // message
        if (message != null) {
            progressDialog.setMessage(message);
        }

        // negative
        if (negative != null) {
            // The negative button exists only when a title was supplied for it.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, negative,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This guard makes repeated taps report the cancellation once. The
                            // flag is cleared again on show and on dismiss.
                            if (CNDEProgressDialog.this.cancelled) {
                                return;
                            }
                            CNDEProgressDialog.this.cancelled = true;
                            CNDEProgressDialog.this.result = 2;
                            if (listener != null) {
                                listener.onDialogCancelled(getTag());
                            }
                        }
                    });
        }

        // style
        if (styleSpinner) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // indeterminate
        progressDialog.setIndeterminate(false);

        // max
        progressDialog.setMax(max);

        // progress
        progressDialog.setProgress(0);

        // The state is reset again on show, so a dialog shown a second time does not carry over an
        // earlier cancel. The listener receives the ProgressDialog itself, which is an AlertDialog
        // subclass.
        progressDialog.setOnShowListener(new ProgressDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                CNDEProgressDialog.this.cancelled = false;
                CNDEProgressDialog.this.result = 0;

                if (listener != null) {
                    listener.onDialogShown(getTag(), progressDialog);
                }
            }
        });

        // set false to avoid that dialog is closed if you touch outside of it.
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * Destroying.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing progressDialog makes the next onCreateDialog build a new dialog. The listener
        // is told only when the fragment has a tag: for example, a negative-button tap reports 2
        // and an ordinary dismissal after show reports 0.
        super.onDismiss(dialog);
        this.cancelled = false;
        progressDialog = null;
        if (listener != null && getTag() != null) {
            listener.onDialogDismissed(getTag(), result);
        }
    }
}
