/*
 * Stateless singleton that turns a CLSSStatusResponseDevice into Flags via buildSetupStatus. The
 * Flags record whether the setup info has a root tag and whether its main status string is empty.
 */
package velvanex.setup.actions;

import io.reactivex.functions.Function;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

public final class DeviceStatusMapper
        implements Function {
    public static final DeviceStatusMapper INSTANCE =
            new DeviceStatusMapper();

    private DeviceStatusMapper() {
    }

    @Override
    public final Object apply(Object t) {
        return VelvaNexSetupPresenter
                .buildSetupStatus((CLSSStatusResponseDevice) t);
    }

}
