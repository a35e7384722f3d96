/*
 * Wraps a printer status response device together with a StatusInfo. From them it derives a
 * run-together status string, or a new StatusInfo that takes main status and support code from the
 * device and detail, note and messages from the stored status. Both methods dereference device,
 * and toStatusInfo also dereferences status, so both must be non-null before either is called.
 */
package app.domain.velvanex.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSDeviceInkInfo;

/**
 * プリンタステータスを保持する型。
 */
public class PrinterStatus {
    /** プリンタのデバイス. */
    public CLSSStatusResponseDevice device;
    /** プリンタのステータス情報. */
    public StatusInfo status;

    /**
     * コンストラクタ.
     *
     * @param command コマンドのタイプ
     * @param device  プリンタのデバイス
     * @param status  プリンタのステータス情報
     */
    public PrinterStatus(@NonNull final StatusCommand command,
                         @Nullable final CLSSStatusResponseDevice device, @Nullable  final StatusInfo status){
        this.device = device;
        this.status = status;
    }

    /**
     * インク状態、メインステータス、残り処理量、サポートコードを連結した文字列を生成する.
     *
     * @return 連結したステータス文字列
     */
    public String describeStatus(){
        StringBuilder builder = new StringBuilder();
        // Each ink entry adds its status first, in array order.
        CLSSDeviceInkInfo[] inkInfos = device.getSetupInfo().getDeviceInkInfo();
        for(CLSSDeviceInkInfo inkInfo : inkInfos){
            builder.append(inkInfo.getStatus());
        }
        // Main status, remaining processing and support code follow with no separator, so two inks
        // give five parts joined into one string.
        builder.append(device.getSetupInfo().getMainStatus());
        builder.append(device.getSetupInfo().getProcessingStatus().getProcessingRemain());
        builder.append(device.getSetupInfo().getCurrentSupportCode());

        return builder.toString();
    }

    /**
     * プリンタのステータス情報を取得する.
     *
     * @return プリンタのステータス情報
     */
    public StatusInfo toStatusInfo(){
        // Device values replace the stored mainStatus and supportCode; the messages list is passed
        // by reference, so both objects share it.
        return new StatusInfo(
                device.getSetupInfo().getMainStatus(),
                device.getSetupInfo().getCurrentSupportCode(),
                status.detail,
                status.note,
                status.messages
        );
    }
}
