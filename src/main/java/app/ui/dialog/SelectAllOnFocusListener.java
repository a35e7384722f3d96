package app.ui.dialog;

import android.view.View;
import android.widget.EditText;

/**
 * Enables select-all-on-focus of the edit text on click.
 */
public class SelectAllOnFocusListener implements View.OnClickListener {
    public final EditText editText;

    /**
     * constructor.
     * @param editText editText
     */
    public SelectAllOnFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // Only sets the flag; the text is selected on the next focus gain, not on this click.
        editText.setSelectAllOnFocus(true);
    }
}
