package app.ui.browser;

import app.ui.common.dialog.listener.TaskBase;

/**
 * Callback of a plain browser launch: nothing has to be prepared before it or done after it.
 */
public class BrowserLaunchCallback extends TaskBase {

    @Override
    public void execute() {
    }
}
