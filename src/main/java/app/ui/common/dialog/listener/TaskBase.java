package app.ui.common.dialog.listener;

/**
 * Subclasses must implement execute; prepare and afterExecute do nothing by default.
 */
public abstract class TaskBase {
    // 実行
    public abstract void execute();

    // 実行前
    public void prepare() {
    }

    // 実行後
    public void afterExecute() {
    }
}
