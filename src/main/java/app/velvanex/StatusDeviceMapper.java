package app.velvanex;

import app.domain.velvanex.model.StatusCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import io.reactivex.functions.Function;

/**
 * Holds the handler and command given at construction and applies them to each device response.
 */
public final class StatusDeviceMapper implements Function {
    public final VelvaNexStatusHandler presenter;
    public final StatusCommand        statusInfo;

    public StatusDeviceMapper(VelvaNexStatusHandler velvaNexStatusHandler, StatusCommand statusCommand) {
        this.presenter = velvaNexStatusHandler;
        this.statusInfo = statusCommand;
    }

    @Override
    public final Object apply(Object obj) {
        // Throws ClassCastException unless the argument is CLSSStatusResponseDevice.
        return this.presenter.createDeviceReport(this.statusInfo, (CLSSStatusResponseDevice) obj);
    }
}
