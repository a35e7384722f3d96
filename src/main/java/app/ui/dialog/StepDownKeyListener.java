package app.ui.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.print.context.PrinterHelper;

/**
 * Changes the last page of the range in the dialog: the centre key steps it down by one, wrapping
 * to the maximum below the first page.
 */
public class StepDownKeyListener implements View.OnKeyListener {
    public final EditText countText;
    public final EditText maxText;
    public final int max;
    /**
     * True from a counted ACTION_DOWN until the next ACTION_UP, so key repeats count once.
     */
    public boolean keyHeld;

    /**
     * @param countText 数
     * @param maxText 合計
     * @param max 一時の最大値
     */
    public StepDownKeyListener(EditText countText, EditText maxText, int max) {
        this.countText = countText;
        this.maxText = maxText;
        this.max = max;
        keyHeld = false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String value = countText.getText().toString();
        String maxValue = maxText.getText().toString();
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        if (!PrinterHelper.isValidIntRange(value, maxValue, max)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && !keyHeld) {
            keyHeld = true;
            // Example: max 5, first page 2: the last page 3 becomes 2, 2 becomes 5.
            int last = Integer.valueOf(maxValue) - 1;
            if (last >= Integer.valueOf(value)) {
                maxText.setText(Integer.toString(last));
            } else {
                maxText.setText(Integer.toString(max));
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyHeld = false;
        }
        return false;
    }
}
