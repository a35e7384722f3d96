/*
 * An RxJava function that binds a status handler to one command, so each device status response
 * becomes a report built by that handler for that command.
 */
package app.velvanex;

import app.domain.velvanex.model.StatusCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import io.reactivex.functions.Function;

public final class DeviceStatusMapping implements Function {
   public final VelvaNexStatusHandler handler;
   public final StatusCommand command;

   public DeviceStatusMapping(VelvaNexStatusHandler handler, StatusCommand command) {
      this.handler = handler;
      this.command = command;
   }

   @Override public final Object apply(Object value) {
      return handler.createStatusReport(command, (CLSSStatusResponseDevice) value);
   }
}
