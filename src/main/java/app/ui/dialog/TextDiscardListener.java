/*
 * Dialog button listener that dismisses its dialog on click without storing or passing on the
 * EditText's text.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

public class TextDiscardListener implements DialogInterface.OnClickListener {
    public final EditText editText;

    public TextDiscardListener(EditText editText) {
        this.editText = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        this.editText.getText().toString();
        dialogInterface.dismiss();
    }
}
