package app.velvanex;

/**
 * Callback that triggers the handler's requestStatus each time it runs.
 */
public final class ReleaseAction implements g.a.v.a_2 {
   public final VelvaNexStatusHandler target;

   public ReleaseAction(VelvaNexStatusHandler target) {
      this.target = target;
   }

   @Override public final void run() {
      target.requestStatus();
   }
}
