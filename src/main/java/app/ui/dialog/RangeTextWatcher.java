package app.ui.dialog;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.print.context.PrinterHelper;

/**
 * Range end listener: the counterpart of NumberRangeTextWatcher for the last page of the range.
 */
public class RangeTextWatcher implements TextWatcher {
    public final EditText editText;
    public final EditText startEditText;
    public final int maxValue;
    /**
     * Numeric text before the current edit, or -1 if the text was empty.
     */
    public int lastValue;

    /**
     * range end listener.
     * @param maxValue max value
     * @param editText last page text
     * @param startEditText first page text
     */
    public RangeTextWatcher(int maxValue, EditText editText, EditText startEditText) {
        this.maxValue = maxValue;
        this.editText = editText;
        this.startEditText = startEditText;
        lastValue = maxValue;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String value = editable.toString();
        if (!value.equals("")) {
            // Values over maxValue and any leading zero are reverted to the text before the edit.
            if (Integer.valueOf(value) > maxValue || value.startsWith("0")) {
                if (lastValue < 0) {
                    value = "";
                } else {
                    value = Integer.toString(lastValue);
                }
                editText.setText(value);
            }
        }
        PrinterHelper.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setEnabled(PrinterHelper.isValidIntRange(startEditText.getText().toString(), value, maxValue));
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
