package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import app.print.context.PrinterHelper;

public class RangeInputListener implements DialogInterface.OnClickListener {
    public final EditText maxField;
    public final EditText minField;
    public final int value;

    public RangeInputListener(int value, EditText minField, EditText maxField) {
        this.value = value;
        this.minField = minField;
        this.maxField = maxField;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // Defaults come first: page 1 and the stored value, kept when either field is
        // empty.
        PrinterHelper.pageRangeStart = 1;
        PrinterHelper.pageRangeEnd = this.value;
        String minText = this.minField.getText().toString();
        String maxText = this.maxField.getText().toString();
        if (!minText.equals("") && !maxText.equals("")) {
            // Only when both fields hold text: "3" and "9" store 3 as the range start and 9 as the
            // range end.
            PrinterHelper.pageRangeStart = Integer.valueOf(minText);
            PrinterHelper.pageRangeEnd = Integer.valueOf(maxText);
        }
        dialogInterface.dismiss();
    }
}
