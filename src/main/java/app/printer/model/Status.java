/*
 * Wraps an integer state; isActive is true only when it equals 1.
 */
package app.printer.model;

public class Status {
    public int state;

    public Status(int state) {
        this.state = state;
    }

    public boolean isActive() {
        return state == 1;
    }
}
