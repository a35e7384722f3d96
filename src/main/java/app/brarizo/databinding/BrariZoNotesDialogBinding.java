/*
 * Binds a scrolling dialog whose inner layout holds ten included item layouts, each with its own
 * ImageTextBinding child, plus a title view. The binding has no expressions of its own.
 * executeBindings, hasPendingBindings, invalidateAll and setLifecycleOwner each do their own small
 * step and then forward to the ten children held by IncludedCautionBinding. dirtyFlags uses bits
 * 0–9 for changes reported by the ten children through onFieldChange, and bit 10 for a full
 * invalidation. The public constructor runs mapBindings once and hands the resulting views array
 * to the private constructor, which splits it into fields.
 */
package app.brarizo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.R;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class BrariZoNotesDialogBinding extends IncludedCautionBinding {

    /**
     * Declares that the view in slot 1 (contentLayout) holds the ten caution_data_item includes,
     * which fill slots 2 through 11 of the bindings array.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps R.id.title to slot 12, which becomes titleText. It is the only view here that is
     * located by id.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // ten included caution_data_item layouts (layout id 2131492948)
        (sIncludes = new ViewDataBinding.IncludedLayouts(13)).setIncludes(1, new String[]{"caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item", "caution_data_item"}, new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, new int[]{2131492948, 2131492948, 2131492948, 2131492948, 2131492948, 2131492948, 2131492948, 2131492948, 2131492948, 2131492948});
        sViewsWithIds = new SparseIntArray();
        BrariZoNotesDialogBinding.sViewsWithIds.put(R.id.title, 12);
    }

    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ScrollView scrollRoot;
    /**
     * Starts with every bit set, so the binding counts as pending before the constructor's
     * invalidateAll narrows it to 1024.
     */
    public long dirtyFlags = -1;

    public BrariZoNotesDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 13 slots: 0 is the scroll root, 1 is the content layout, 2–11 are the
        // includes and 12 is the title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, BrariZoNotesDialogBinding.sIncludes, BrariZoNotesDialogBinding.sViewsWithIds));
    }

    // Takes the views found once by mapBindings
    private BrariZoNotesDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes firstItem and slots 3–10 become third through tenth, while slot 11
        // becomes secondItem. The 10 is the local field count, which matches onFieldChange cases
        // 0–9.
        super(bindingComponent, root, 10, (ImageTextBinding) bindings[2], (ImageTextBinding) bindings[11], (ImageTextBinding) bindings[3], (ImageTextBinding) bindings[4], (ImageTextBinding) bindings[5], (ImageTextBinding) bindings[6], (ImageTextBinding) bindings[7], (ImageTextBinding) bindings[8], (ImageTextBinding) bindings[9], (ImageTextBinding) bindings[10], (TextView) bindings[12]);
        this.scrollRoot = (ScrollView) bindings[0];
        // Clears the view's tag after mapBindings has placed it, so later code may use the tag.
        this.scrollRoot.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.setRootTag(root);
        // Runs last because it touches every child field, and those are only set once super has
        // returned.
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Only the flags are reset here, since this binding writes no view itself.
            this.dirtyFlags = 0;
        }
        // Children run in slot order 2 to 11, which puts secondItem (slot 11) at the end.
        ViewDataBinding.executeBindingsOn(super.firstItem);
        ViewDataBinding.executeBindingsOn(super.thirdItem);
        ViewDataBinding.executeBindingsOn(super.fourthItem);
        ViewDataBinding.executeBindingsOn(super.fifthItem);
        ViewDataBinding.executeBindingsOn(super.sixthItem);
        ViewDataBinding.executeBindingsOn(super.seventhItem);
        ViewDataBinding.executeBindingsOn(super.eighthItem);
        ViewDataBinding.executeBindingsOn(super.ninthItem);
        ViewDataBinding.executeBindingsOn(super.tenthItem);
        ViewDataBinding.executeBindingsOn(super.secondItem);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checks its own flags first and then each child in the same slot order. It returns
            // true at the first pending one found.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (super.firstItem.hasPendingBindings()) {
            return true;
        }
        if (super.thirdItem.hasPendingBindings()) {
            return true;
        }
        if (super.fourthItem.hasPendingBindings()) {
            return true;
        }
        if (super.fifthItem.hasPendingBindings()) {
            return true;
        }
        if (super.sixthItem.hasPendingBindings()) {
            return true;
        }
        if (super.seventhItem.hasPendingBindings()) {
            return true;
        }
        if (super.eighthItem.hasPendingBindings()) {
            return true;
        }
        if (super.ninthItem.hasPendingBindings()) {
            return true;
        }
        if (super.tenthItem.hasPendingBindings()) {
            return true;
        }
        if (super.secondItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1024 is 1<<10, one bit above the child bits 0x1 to 0x200, so a full invalidation
            // never looks like a single child's change.
            this.dirtyFlags = 1024;
        }
        super.firstItem.invalidateAll();
        super.thirdItem.invalidateAll();
        super.fourthItem.invalidateAll();
        super.fifthItem.invalidateAll();
        super.sixthItem.invalidateAll();
        super.seventhItem.invalidateAll();
        super.eighthItem.invalidateAll();
        super.ninthItem.invalidateAll();
        super.tenthItem.invalidateAll();
        super.secondItem.invalidateAll();
        // Schedules the rebind only after every child has been marked, so the next pass finds them
        // all dirty.
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field n sets bit 1<<n. For example, 3 gives 0x8 and 9 gives 0x200. Any id outside
        // 0–9 returns false and marks nothing.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 9: {
                final ImageTextBinding item = (ImageTextBinding) object;
                // Only fieldId 0 marks the child's bit. Any other property id returns false, so no
                // rebind follows.
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x200L;
                }
                return true;
            }
            case 8: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x100L;
                }
                return true;
            }
            case 7: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x80L;
                }
                return true;
            }
            case 6: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x40L;
                }
                return true;
            }
            case 5: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x20L;
                }
                return true;
            }
            case 4: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x10L;
                }
                return true;
            }
            case 3: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 2: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 1: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x2L;
                }
                return true;
            }
            case 0: {
                final ImageTextBinding item = (ImageTextBinding) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Sets the owner on this binding first and then on each child, so every included layout
        // works with the same owner.
        super.setLifecycleOwner(lifecycleOwner);
        super.firstItem.setLifecycleOwner(lifecycleOwner);
        super.thirdItem.setLifecycleOwner(lifecycleOwner);
        super.fourthItem.setLifecycleOwner(lifecycleOwner);
        super.fifthItem.setLifecycleOwner(lifecycleOwner);
        super.sixthItem.setLifecycleOwner(lifecycleOwner);
        super.seventhItem.setLifecycleOwner(lifecycleOwner);
        super.eighthItem.setLifecycleOwner(lifecycleOwner);
        super.ninthItem.setLifecycleOwner(lifecycleOwner);
        super.tenthItem.setLifecycleOwner(lifecycleOwner);
        super.secondItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as handled without storing anything.
        return true;
    }
}
