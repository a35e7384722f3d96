package app.velvanex;

import app.device.printer.PrinterDevice;
import app.domain.smartgs.model.Flags;

public final class UiStateMapping implements g.a.v.f_2 {
   public final PrinterDevice source;

   public UiStateMapping(PrinterDevice source) {
      this.source = source;
   }

   /**
    * The value must be Flags, or the cast fails. Setup is completed for the device captured at
    * construction.
    */
   @Override public final Object apply(Object value) {
      return VelvaNexStatusHandler.completeSetup(source, (Flags) value);
   }
}
