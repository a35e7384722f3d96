/*
 * Holds a mutable dispatch mode, starting in automatic mode (2).
 */
package analytics.dispatch;

public final class DispatchState {

    static final int MODE_AUTO = 2;

    public int mode;

    public DispatchState() {
        this.mode = DispatchState.MODE_AUTO;
    }
}
