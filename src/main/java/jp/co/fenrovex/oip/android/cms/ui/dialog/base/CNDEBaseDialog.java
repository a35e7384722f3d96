package jp.co.fenrovex.oip.android.cms.ui.dialog.base;

import androidx.fragment.app.DialogFragment;

/**
 * Base DialogFragment of the dialogs. <BR>
 * Holds the state the dialogs share while one dialog is shown.
 */
public class CNDEBaseDialog extends DialogFragment {
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Whether a button or a cancel has already decided the result of this showing.
     */
    public boolean handled = false;

    /**
     * Result reported on dismissal: 0 none, 1 positive, 2 negative or cancel.
     */
    public int result = 0;

    /**
     * Whether the back key went down while the dialog was shown.
     */
    public boolean backPressed = false;

    /**
     * Whether the back key must not close the dialog.
     */
    public boolean closeBackDisabled = false;

    /**
     * Whether the dialog has been cancelled.
     */
    public boolean cancelled = false;
}
