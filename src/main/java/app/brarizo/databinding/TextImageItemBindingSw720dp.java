/*
 * Binds the same label, icon and ActionSignalsViewModel as TextImageItemBinding, with the same
 * listener wiring. The constructor maps four views, creates listeners carrying indexes 1 and 2 and
 * calls invalidateAll, so the first executeBindings attaches them. setViewModel can also be
 * reached through setVariable with id 31, and it only stores the model. At click time onClickAt
 * sends an icon click to cancelSignal and a label click to saveSignal.
 */
package app.brarizo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import h.a.a.b.a.c.x.listeners.ClickListener;
import app.brarizo.R;

public class TextImageItemBindingSw720dp extends TextImageItemBindingBase implements ClickListener.ClickAction {

    /**
     * The guideline takes slot 3 and reaches the base constructor as a ConstraintLayout.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline, 3);
    }
    // click listeners and root view
    @Nullable
    public final android.view.View.OnClickListener mFirstListener;
    @Nullable
    public final android.view.View.OnClickListener mSecondListener;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public TextImageItemBindingSw720dp(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private TextImageItemBindingSw720dp(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Entries 2, 1 and 3 match the base's label, icon and layout order. Entry 0 is the root
        // layout stored below.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        this.labelView.setTag(null);
        this.iconView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mFirstListener = new ClickListener(this, 1);
        // Index 2 here and index 1 above select the two cases in onClickAt.
        mSecondListener = new ClickListener(this, 2);
        // Sets bit 0x2 once the listeners exist and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending until executeBindings clears the flags. Each setViewModel sets a flag again.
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
        // Only id 31 is handled. Any other id returns false.
        if (31 == variableId) {
            setViewModel((app.ui.viewmodel.ActionSignalsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.ui.viewmodel.ActionSignalsViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Only the item bit is set, so listeners stay as they are. The click handler reads
            // mViewModel when the click occurs.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 31 are notified before the rebind is scheduled.
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under one lock keeps a change made during the pass for
        // the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x2, set only by invalidateAll, is the only trigger for attaching the listeners.
        if ((dirtyFlags & 0x2L) != 0) {
            this.iconView.setOnClickListener(mFirstListener);
            this.labelView.setOnClickListener(mSecondListener);
        }
    }
    // callback impls
    @Override
    public final void onClickAt(int index, android.view.View viewClicked) {
        switch(index) {
            case 1: {
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                app.ui.viewmodel.ActionSignalsViewModel item = mViewModel;



                itemJavaLangObjectNull = (item) != (null);
                // With mViewModel null, the click does nothing.
                if (itemJavaLangObjectNull) {




                    item.cancelSignal.postValue(null);
                }
                break;
            }
            case 2: {
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                app.ui.viewmodel.ActionSignalsViewModel item = mViewModel;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.saveSignal.postValue(null);
                }
                break;
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
