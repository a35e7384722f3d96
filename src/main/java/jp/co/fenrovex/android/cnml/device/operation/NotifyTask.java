/*
 * A TimerTask that, every time its Timer fires it, calls notifyOperation on the
 * CNMLTrackingDevicesOperation given to the constructor.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import java.util.TimerTask;

public class NotifyTask extends TimerTask {
    public final CNMLTrackingDevicesOperation owner;

    public NotifyTask(CNMLTrackingDevicesOperation aOwner) {
        super();
        owner = aOwner;
    }

    //
    // Operation処理
    //
    @Override
    public void run() {
        // 通知処理
        owner.notifyOperation();

        return;
    }
}
