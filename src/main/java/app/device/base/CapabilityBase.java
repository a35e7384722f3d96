/*
 * Abstract base for a capability with a kind and a label, whose subclasses report kind and count.
 */
package app.device.base;

public abstract class CapabilityBase {
    public int kind;
    public String label;

    public CapabilityBase(final int kind) {
    }

    public abstract int getKind();

    public abstract int getCount();
}
