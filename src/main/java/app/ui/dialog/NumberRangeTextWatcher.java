/*
 * Keeps a numeric field within range by restoring the previous text whenever an edit goes above
 * maxValue or starts with zero. It then enables the active dialog's positive button only when
 * PrinterHelper.isValidIntRange accepts the field against the confirmation field.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.print.context.PrinterHelper;

/**
 * Number Range Listener.
 */
public class NumberRangeTextWatcher implements TextWatcher {
    public final EditText editText;
    public final EditText confirmEditText;
    public final int maxValue;
    public int lastValue;

    /**
     * number range listener.
     * @param maxValue max value
     * @param editText current text
     * @param confirmEditText max text
     */
    public NumberRangeTextWatcher(int maxValue, EditText editText, EditText confirmEditText) {
        this.maxValue = maxValue;
        this.editText = editText;
        this.confirmEditText = confirmEditText;
        lastValue = 1;
    }


    @Override
    public void afterTextChanged(Editable editable) {
        String value = editable.toString();
        if (!value.equals("")) {
            // Rejects values above maxValue and any value with a leading zero, including "0". For
            // example, with a max of 10, typing 5 after 1 gives 15, so the text reverts to 1.
            if (Integer.valueOf(value) > maxValue || value.startsWith("0")) {
                // A lastValue of -1 means the field was empty before the edit, so the revert
                // empties it again.
                if (lastValue < 0) {
                    value = "";
                } else {
                    value = Integer.toString(lastValue);
                }
                // setText runs this watcher again on the restored text, which sets the button
                // state once more.
                editText.setText(value);
            }
        }
        PrinterHelper.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setEnabled(PrinterHelper.isValidIntRange(value, confirmEditText.getText().toString(), maxValue));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (s.toString().equals("")) {
            lastValue = -1;
        } else {
            lastValue = Integer.valueOf(s.toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
