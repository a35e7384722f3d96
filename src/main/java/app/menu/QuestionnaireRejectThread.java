/*
 * Sends a questionnaire state to a printer on a background thread. The thread opens a converter
 * session, signals the start to the keyed listener and sends one configuration holding the state.
 * It then signals the end and reports a result code to the callback on this same thread.
 */
package app.menu;

import android.os.Process;

import androidx.annotation.NonNull;

import app.gallery.ConverterSession;
import app.printer.core.ConfigurationSender;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;

public class QuestionnaireRejectThread extends Thread {

    public final ConfigurationSender sender = new ConfigurationSender();

    public final int state;
    public final int connectionType;
    public final String ipAddress;
    public final int protocol;
    public final RejectCallback callback;

    public QuestionnaireRejectThread(int state, @NonNull String ipAddress, int protocol, int connectionType, @NonNull RejectCallback callback) {
        // Only state 3 is accepted; any other value throws before the thread can be started.
        if (state != 3) {
            throw new IllegalStateException();
        }
        this.state = state;
        this.ipAddress = ipAddress;
        this.protocol = protocol;
        this.connectionType = connectionType;
        this.callback = callback;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ConverterSession session = ConverterSession.acquire(MyApplication.getAppContext());
        session.open();

        // 0 = success, -1 = error, 1 = interrupted
        int errorValue = 0;

        // Connection type 2 selects value 0; every other value selects 1.
        boolean localSetting = this.connectionType != 2;
        KeyedNetworkListener task = KeyedNetworkListener.getInstance("set_questionnaire_reject_setting");
        task.onScanComplete(localSetting ? 1 : 0);

        CLSSConfigurationDeviceInfo info = new CLSSConfigurationDeviceInfo();
        info.init();

        // Only questionnaire_state is set after init(); every other field keeps the value init()
        // gave it.
        info.questionnaire_state = this.state;

        try {
            // Non-zero replies map to -1. An interrupt restores the interrupt flag and yields 1.
            int result = sender.sendConfiguration(ipAddress, protocol, info);
            if (result != 0) {
                errorValue = -1;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            errorValue = 1;
        }

        KeyedNetworkListener.getInstance("set_questionnaire_reject_setting").onScanProgress(localSetting ? 1 : 0);

        // Closing comes before the callback, so the callback runs only once the session is
        // released.
        session.close();
        callback.onResult(errorValue);
    }
}
