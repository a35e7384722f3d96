/*
 * Abstract base for a layout of six checkbox and switch pairs, each driven by one of six nullable
 * Boolean bindable values. A subclass such as InkSettingsDialogBinding fills the twelve view
 * fields from its mapped views and pushes each Boolean into its pair when it runs its bindings.
 * The views are fixed at construction, while the Boolean fields change through the subclass's
 * setVariable.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class CheckSwitchBinding extends ViewDataBinding {
    /**
     * Boxed Booleans may be null. InkSettingsDialogBinding unboxes them with safeUnbox, so null
     * acts as false.
     */
    @Bindable
    public Boolean pgbkChecked;
    @Bindable
    public Boolean yChecked;
    @Bindable
    public Boolean mChecked;
    @Bindable
    public Boolean cChecked;
    @Bindable
    public Boolean pbChecked;
    @Bindable
    public Boolean bkChecked;
    @NonNull
    public final CheckBox firstCheck;
    @NonNull
    public final Switch firstSwitch;
    @NonNull
    public final CheckBox fifthCheck;
    @NonNull
    public final Switch fifthSwitch;
    @NonNull
    public final CheckBox fourthCheck;
    @NonNull
    public final Switch fourthSwitch;
    @NonNull
    public final CheckBox secondCheck;
    @NonNull
    public final Switch secondSwitch;
    @NonNull
    public final CheckBox sixthCheck;
    @NonNull
    public final Switch sixthSwitch;
    @NonNull
    public final CheckBox thirdCheck;
    @NonNull
    public final Switch thirdSwitch;

    /**
     * The checkboxes come before the TextView and the switches after it, each group ordered first
     * to sixth. Subclasses must pass them in exactly this order, since all twelve share only two
     * types.
     */
    public CheckSwitchBinding(final Object o, final View view, final int n, final CheckBox firstCheck, final CheckBox secondCheck, final CheckBox thirdCheck, final CheckBox fourthCheck, final CheckBox fifthCheck, final CheckBox sixthCheck, final TextView textView, final Switch firstSwitch, final Switch secondSwitch, final Switch thirdSwitch, final Switch fourthSwitch, final Switch fifthSwitch, final Switch sixthSwitch) {
        super(o, view, n);
        // Stores only the checkboxes and switches, not the TextView.
        this.firstCheck = firstCheck;
        this.secondCheck = secondCheck;
        this.thirdCheck = thirdCheck;
        this.fourthCheck = fourthCheck;
        this.fifthCheck = fifthCheck;
        this.sixthCheck = sixthCheck;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.fourthSwitch = fourthSwitch;
        this.fifthSwitch = fifthSwitch;
        this.sixthSwitch = sixthSwitch;
    }
}
