package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBindingComponent (databinding runtime, not served): the
 * component interface the binding compiler generates. The app declares no binding adapters of its
 * own, so it has no members.
 */
public interface DataBindingComponent {
}
