/*
 * An RxJava function that passes each flags value, together with the held printer device, to the
 * status handler's static setup-completion step.
 */
package app.velvanex;

import app.device.printer.PrinterDevice;
import app.domain.velvanex.model.Flags;
import io.reactivex.functions.Function;

public final class UiStateMapping implements Function {
   public final PrinterDevice source;

   public UiStateMapping(PrinterDevice source) {
      this.source = source;
   }

   @Override public final Object apply(Object value) {
      return VelvaNexStatusHandler.completeSetup(source, (Flags) value);
   }
}
