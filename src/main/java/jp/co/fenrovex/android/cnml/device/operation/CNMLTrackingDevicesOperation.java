package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * デバイス追跡操作.
 * Hands the tracked devices and the kind of update to its receiver on each tick of its timer
 * (NotifyTask runs notifyOperation on the Timer thread).
 */
public class CNMLTrackingDevicesOperation {

    /**
     * 追跡結果通知リスナー.
     */
    public interface TrackingReceiver {
        void trackingOperationNotify(@NonNull CNMLTrackingDevicesOperation ope, int updateType, @NonNull List<DeviceInfo> devices);
    }

    @NonNull
    public final List<DeviceInfo> mDevices;
    public final int mUpdateType;
    @Nullable
    public TrackingReceiver mReceiver;
    @Nullable
    public Timer mTimer;

    public CNMLTrackingDevicesOperation(@NonNull List<DeviceInfo> devices, int updateType) {
        mDevices = new ArrayList<>(devices);
        mUpdateType = updateType;
    }

    public void setReceiver(@Nullable TrackingReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * 通知を開始する. The first notice is given at once, then every periodMillis.
     */
    public synchronized void start(long periodMillis) {
        stop();
        mTimer = new Timer("CNMLTrackingDevices", true);
        mTimer.schedule(new NotifyTask(this), 0, periodMillis);
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void notifyOperation() {
        TrackingReceiver receiver = mReceiver;
        if (receiver != null) {
            receiver.trackingOperationNotify(this, mUpdateType, mDevices);
        }
    }
}
