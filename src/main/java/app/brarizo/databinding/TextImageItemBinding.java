/*
 * Binds a layout whose icon and label forward clicks to an ActionSignalsViewModel. The constructor
 * maps four views, clears their tags, creates listeners carrying indexes 1 and 2 and calls
 * invalidateAll, and its bit 0x2 makes the first executeBindings attach them. setViewModel can
 * also be reached through setVariable with id 31, and it only stores the model. onClickAt reads
 * that model when a click arrives, so the icon posts to cancelSignal and the label posts to
 * saveSignal.
 */
package app.brarizo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import h.a.a.b.a.c.x.listeners.ClickListener;
import app.brarizo.R;

public class TextImageItemBinding extends TextImageItemBindingBase implements ClickListener.ClickAction {

    /**
     * Puts the guideline in slot 3, and the constructor passes it to the base as a
     * ConstraintLayout.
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

    public TextImageItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private TextImageItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes label, icon and layout in that order, so entries 2, 1 and 3 are passed.
        // Entry 0 is the root layout kept in this class.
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
        mSecondListener = new ClickListener(this, 2);
        // Replaces the all-ones start value with 0x2 and schedules the first binding pass.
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
        synchronized(this) {
            // True until executeBindings clears the flags. setViewModel makes it true again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 31 is handled. Other ids return false and change nothing.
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
            // Sets only 0x1, which executeBindings does not test, so a new item does not re-attach
            // listeners. Clicks read mViewModel at the moment they happen.
            mDirtyFlags |= 0x1L;
        }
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
        synchronized(this) {
            // Flags are read and cleared together under the lock, so a change made during the pass
            // waits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets 0x2, so listeners are attached on the first pass and after each
        // invalidateAll, not on model changes.
        if ((dirtyFlags & 0x2L) != 0) {
            this.iconView.setOnClickListener(mFirstListener);
            this.labelView.setOnClickListener(mSecondListener);
        }
    }
    // callback impls
    @Override
    public final void onClickAt(int index, android.view.View viewClicked) {
        // Index 1 comes from iconView and posts cancelSignal, and index 2 comes from labelView and
        // posts saveSignal. A null mViewModel makes either click do nothing.
        switch(index) {
            case 1: {
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                app.ui.viewmodel.ActionSignalsViewModel item = mViewModel;



                itemJavaLangObjectNull = (item) != (null);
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
