/*
 * Binds six Boolean variables to six checkbox and switch pairs from CheckSwitchBinding.
 * setVariable stores a value, sets that variable's own dirty bit and requests a rebind.
 * executeBindings then takes and clears the flags under the lock. For each variable whose bit or
 * the full-invalidation bit 0x40 is set, it unboxes the value (null becomes false), checks the box
 * and enables the switch to match. Pairs whose bits are clear are left as they are.
 */
package app.brarizo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import app.brarizo.R;

public class InkSettingsDialogBinding extends CheckSwitchBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only slot 13 is found by id. mapBindings fills the rest of the 14 slots itself.
        sViewsWithIds.put(R.id.linearTabletLayout, 13);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts fully set, so every pair counts as pending until the first pass.
     */
    public long dirtyFlags = -1;

    public InkSettingsDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, InkSettingsDialogBinding.sViewsWithIds));
    }

    // Takes the views found once by mapBindings
    private InkSettingsDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Checkboxes and switches alternate in slots 1–12: 1 and 2 go to the third pair, 3 and 4
        // to the first, 5 and 6 to the fourth, 7 and 8 to the sixth, 9 and 10 to the fifth, and 11
        // and 12 to the second.
        super(bindingComponent, root, 0, (CheckBox) bindings[3], (CheckBox) bindings[11], (CheckBox) bindings[1], (CheckBox) bindings[5], (CheckBox) bindings[9], (CheckBox) bindings[7], (TextView) bindings[13], (Switch) bindings[4], (Switch) bindings[12], (Switch) bindings[2], (Switch) bindings[6], (Switch) bindings[10], (Switch) bindings[8]);
        this.firstCheck.setTag(null);
        this.secondCheck.setTag(null);
        this.thirdCheck.setTag(null);
        this.fourthCheck.setTag(null);
        this.fifthCheck.setTag(null);
        this.sixthCheck.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstSwitch.setTag(null);
        this.secondSwitch.setTag(null);
        this.thirdSwitch.setTag(null);
        this.fourthSwitch.setTag(null);
        this.fifthSwitch.setTag(null);
        this.sixthSwitch.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared together under the lock. A setVariable that lands
            // during the pass therefore sets fresh bits and triggers another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Boolean yChecked = super.yChecked;
        final Boolean pgbkChecked = super.pgbkChecked;
        final Boolean mChecked = super.mChecked;
        final Boolean pbChecked = super.pbChecked;
        final Boolean cChecked = super.cChecked;
        final Boolean bkChecked = super.bkChecked;
        boolean safeUnboxedBkChecked = false;
        boolean safeUnboxedYChecked = false;
        // Each mask is the variable's own bit plus 0x40. For example, 0x41 is yChecked's bit 0x1
        // plus the full-invalidation bit.
        if ((dirtyFlags & 0x41L) != 0x0L) {
            safeUnboxedYChecked = ViewDataBinding.safeUnbox(yChecked);
        }
        boolean safeUnboxedPgbkChecked = false;
        if ((dirtyFlags & 0x42L) != 0x0L) {
            safeUnboxedPgbkChecked = ViewDataBinding.safeUnbox(pgbkChecked);
        }
        boolean safeUnboxedMChecked = false;
        if ((dirtyFlags & 0x44L) != 0x0L) {
            safeUnboxedMChecked = ViewDataBinding.safeUnbox(mChecked);
        }
        boolean safeUnboxedPbChecked = false;
        if ((dirtyFlags & 0x48L) != 0x0L) {
            safeUnboxedPbChecked = ViewDataBinding.safeUnbox(pbChecked);
        }
        boolean safeUnboxedCChecked = false;
        if ((dirtyFlags & 0x50L) != 0x0L) {
            safeUnboxedCChecked = ViewDataBinding.safeUnbox(cChecked);
        }
        if ((dirtyFlags & 0x60L) != 0x0L) {
            safeUnboxedBkChecked = ViewDataBinding.safeUnbox(bkChecked);
        }
        if ((dirtyFlags & 0x60L) != 0x0L) {
            // The checkbox state and the switch's enabled state follow the same value: bkChecked
            // drives the first pair, cChecked the second, mChecked the third, pbChecked the
            // fourth, pgbkChecked the fifth and yChecked the sixth.
            CompoundButtonBindingAdapter.setChecked(this.firstCheck, safeUnboxedBkChecked);
            this.firstSwitch.setEnabled(safeUnboxedBkChecked);
        }
        if ((dirtyFlags & 0x50L) != 0x0L) {
            CompoundButtonBindingAdapter.setChecked(this.secondCheck, safeUnboxedCChecked);
            this.secondSwitch.setEnabled(safeUnboxedCChecked);
        }
        if ((dirtyFlags & 0x44L) != 0x0L) {
            CompoundButtonBindingAdapter.setChecked(this.thirdCheck, safeUnboxedMChecked);
            this.thirdSwitch.setEnabled(safeUnboxedMChecked);
        }
        if ((dirtyFlags & 0x48L) != 0x0L) {
            CompoundButtonBindingAdapter.setChecked(this.fourthCheck, safeUnboxedPbChecked);
            this.fourthSwitch.setEnabled(safeUnboxedPbChecked);
        }
        if ((dirtyFlags & 0x42L) != 0x0L) {
            CompoundButtonBindingAdapter.setChecked(this.fifthCheck, safeUnboxedPgbkChecked);
            this.fifthSwitch.setEnabled(safeUnboxedPgbkChecked);
        }
        if ((dirtyFlags & 0x41L) != 0x0L) {
            CompoundButtonBindingAdapter.setChecked(this.sixthCheck, safeUnboxedYChecked);
            this.sixthSwitch.setEnabled(safeUnboxedYChecked);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 64 is 0x40, which is part of all six masks, so the next pass rewrites every pair.
            this.dirtyFlags = 64;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // For example, id 2 with TRUE sets flags to 0x10. Only mask 0x50 then matches, so
        // secondCheck becomes checked and secondSwitch enabled, and the other pairs are left
        // alone.
        if (32 == variableId) {
            super.yChecked = (Boolean) variable;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(32);
            super.requestRebind();
            return true;
        }
        if (27 == variableId) {
            super.pgbkChecked = (Boolean) variable;
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(27);
            super.requestRebind();
            return true;
        }
        if (22 == variableId) {
            super.mChecked = (Boolean) variable;
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(22);
            super.requestRebind();
            return true;
        }
        if (26 == variableId) {
            super.pbChecked = (Boolean) variable;
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(26);
            super.requestRebind();
            return true;
        }
        if (2 == variableId) {
            super.cChecked = (Boolean) variable;
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(2);
            super.requestRebind();
            return true;
        }
        if (1 == variableId) {
            super.bkChecked = (Boolean) variable;
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(1);
            super.requestRebind();
            return true;
        }
        // Ids other than 32, 27, 22, 26, 2 and 1 are rejected with false.
        return false;
    }
}
