package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import app.print.context.PrinterHelper;

public class RangeInputListener implements DialogInterface.OnClickListener {
    public final EditText maxField;
    public final EditText minField;
    public final int value;

    public RangeInputListener(int i, EditText editText, EditText editText2) {
        this.value = i;
        this.minField = editText;
        this.maxField = editText2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // Defaults come first: result code 1 and the stored value, kept when either field is
        // empty.
        PrinterHelper.dialogResultCode = 1;
        PrinterHelper.connectionMode = this.value;
        String obj = this.minField.getText().toString();
        String obj2 = this.maxField.getText().toString();
        if (!obj.equals("") && !obj2.equals("")) {
            // Only when both fields hold text: "3" and "9" store 3 as the result code and 9 as the
            // mode.
            PrinterHelper.dialogResultCode = Integer.valueOf(obj);
            PrinterHelper.connectionMode = Integer.valueOf(obj2);
        }
        dialogInterface.dismiss();
    }
}
