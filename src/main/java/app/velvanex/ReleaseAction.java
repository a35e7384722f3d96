/*
 * An RxJava action that asks the held status handler for status again each time it runs.
 */
package app.velvanex;

import io.reactivex.functions.Action;

public final class ReleaseAction implements Action {
   public final VelvaNexStatusHandler target;

   public ReleaseAction(VelvaNexStatusHandler target) {
      this.target = target;
   }

   @Override public final void run() {
      target.requestStatus();
   }
}
