/*
 * Advances a count field by one on each press of the D-pad center key, wrapping back to 1 once the
 * count would pass the number in the total field. It never consumes the key event.
 */
package app.ui.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.print.context.PrinterHelper;

/**
 * changing numbers in dialog.
 */
public class IncrementKeyListener implements View.OnKeyListener {
    public final EditText countText;
    public final EditText maxText;
    public final int max;
    /**
     * True between a center-key down and its up, so auto-repeated downs while the key is held add
     * nothing more.
     */
    public boolean keyHeld;

    /**
     * change number dialog listener.
     * @param countText 数
     * @param maxText 合計
     * @param max 一時の最大値
     */
    public IncrementKeyListener(EditText countText, EditText maxText, int max) {
        this.countText = countText;
        this.maxText = maxText;
        this.max = max;
        keyHeld = false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String value = countText.getText().toString();
        String maxValue = maxText.getText().toString();
        // Other keys pass through; returning false on every path also lets the view's default key
        // handling run.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        // Both field texts are checked by PrinterHelper.isValidIntRange before the Integer.valueOf
        // calls below parse them.
        if (!PrinterHelper.isValidIntRange(value, maxValue, max)) {
            return false;
        }

        // increment once per press, wrapping to 1 past the maximum
        if (event.getAction() == KeyEvent.ACTION_DOWN && !keyHeld) {
            keyHeld = true;
            int count = Integer.valueOf(value) + 1;
            // For example, with a total of 3, count 2 becomes 3 and count 3 becomes 1.
            if (count <= Integer.valueOf(maxValue)) {
                countText.setText(Integer.toString(count));
            } else {
                String vText = "1";
                countText.setText(vText);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyHeld = false;
        }
        return false;
    }
}
