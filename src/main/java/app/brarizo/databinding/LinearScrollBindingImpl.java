package app.brarizo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LinearScrollBindingImpl extends LinearScrollBinding {
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only slots 2 to 4 are found by view id. Slot 1 (container) and slot 0 (root) are located
        // through their layout tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131296522, 2);
        sViewsWithIds.put(2131296677, 3);
        sViewsWithIds.put(2131296523, 4);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LinearScrollBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private LinearScrollBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes follow the slot map: 2 scroll, 4 label, 3 icon, 1 container.
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.container.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the invalidate-all bit, separate from 0x2 for IsInkStatus. Both fall in
                // the 0xa mask, so either one forces the visibility update.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 17 is the same id setIsInkStatus reports to notifyPropertyChanged. Any other id gives
        // false, so the caller learns the variable is not bound here.
        if (25 == variableId) {
            // not bound in this layout; the value is only type-checked
            String value = (String) variable;
        } else if (17 == variableId) {
            setIsInkStatus((Boolean) variable);
        }
        else if (29 == variableId) {
            // not bound in this layout; the value is only type-checked
            String value = (String) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsInkStatus(@Nullable Boolean IsInkStatus) {
        this.mIsInkStatus = IsInkStatus;
        synchronized(this) {
            // The bit must be set before requesting the rebind, or the scheduled pass would see
            // nothing dirty.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock. A setter called during the pass then sets fresh bits
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isInkStatus = mIsInkStatus;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsInkStatus = false;
        int isInkStatusViewVISIBLEViewGONE = 0;

        // 0xa is 0x2 | 0x8. For example, after setIsInkStatus(null) the flags are 0x2,
        // safeUnbox(null) gives false, and visibility becomes 8 (GONE).
        if ((dirtyFlags & 0xaL) != 0) {
                    // read IsInkStatus
                    androidxDatabindingViewDataBindingSafeUnboxIsInkStatus = androidx.databinding.ViewDataBinding.safeUnbox(isInkStatus);


                    // visible when IsInkStatus is true, gone otherwise
                    isInkStatusViewVISIBLEViewGONE = (androidxDatabindingViewDataBindingSafeUnboxIsInkStatus) ? (0) : (8);
                if((dirtyFlags & 0xaL) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxIsInkStatus) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Touched only when one of the relevant bits was dirty, so an unrelated rebind leaves
            // the container's visibility alone.
            this.container.setVisibility(isInkStatusViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
