/*
 * An RxJava function that casts each device status response and passes it to the status handler's
 * static conversion; one shared instance serves every caller.
 */
package app.velvanex;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import io.reactivex.functions.Function;

public final class DeviceStatusConverter implements Function {
   public static final DeviceStatusConverter INSTANCE = new DeviceStatusConverter();

   private DeviceStatusConverter() {
   }

   @Override public final Object apply(Object value) {
      return VelvaNexStatusHandler.toStatusInfo((CLSSStatusResponseDevice) value);
   }
}
