package ui.toast;

import android.widget.Toast;

/**
 * Holds a shared toast reference.
 */
public class ToastHolder {

    /**
     * Process-wide single toast reference; each assignment replaces the previous one.
     */
    public static Toast toast;
}
