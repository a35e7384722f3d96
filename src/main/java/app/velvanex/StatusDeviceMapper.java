/*
 * RxJava Function that turns each emitted CLSSStatusResponseDevice into a device report by passing
 * it to VelvaNexStatusHandler.createDeviceReport with the StatusCommand fixed at construction; any
 * other input throws ClassCastException.
 */
package app.velvanex;

import app.domain.velvanex.model.StatusCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import io.reactivex.functions.Function;

public final class StatusDeviceMapper implements Function {
    public final VelvaNexStatusHandler handler;
    public final StatusCommand        command;

    public StatusDeviceMapper(VelvaNexStatusHandler velvaNexStatusHandler, StatusCommand statusCommand) {
        this.handler = velvaNexStatusHandler;
        this.command = statusCommand;
    }

    @Override
    public final Object apply(Object device) {
        return this.handler.createDeviceReport(this.command, (CLSSStatusResponseDevice) device);
    }
}
