package app.ui.dialog;

/**
 * Work a dialog button runs.
 */
public interface Action {
    void perform();
}
