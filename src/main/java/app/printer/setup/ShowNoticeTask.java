/*
 * Asks the controller's view to request a Wi-Fi connection with the captured text; the view must
 * be attached when this runs.
 */
package app.printer.setup;

public class ShowNoticeTask implements Runnable {
    public final SetupController controller;
    public final String text;

    public ShowNoticeTask(SetupController controller, String text) {
        this.controller = controller;
        this.text = text;
    }

    @Override
    public void run() {
        controller.view.showRequestWifiConnection(text);
    }
}
