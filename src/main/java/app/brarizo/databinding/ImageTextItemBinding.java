/*
 * Binds a layout whose icon and label forward clicks to a ConfirmSignalsViewModel. The constructor
 * maps four views, clears their tags and calls invalidateAll, and its bit 0x2 makes the first
 * executeBindings attach both click listeners. setViewModel can also be reached through
 * setVariable with id 31, and it only stores the model. onClickAt reads that model at click time,
 * so an icon click posts to dismissSignal and a label click posts to okSignal.
 */
package app.brarizo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import h.a.a.b.a.c.x.listeners.ClickListener;
import app.brarizo.R;

public class ImageTextItemBinding extends ImageTextItemBindingBase implements ClickListener.ClickAction {

    /**
     * Gives the guideline slot 3 of the array that mapBindings fills. Slots 0 to 2 hold the root,
     * the icon and the label.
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

    /**
     * mapBindings fills four entries. The private constructor casts entry 0 to the root layout, 1
     * to the icon, 2 to the label and 3 to the ConstraintLayout it passes up to the base.
     */
    public ImageTextItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ImageTextItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
        this.labelView.setTag(null);
        setRootTag(root);
        // listeners
        mFirstListener = new ClickListener(this, 1);
        // Index 2 here and index 1 above are the cases that onClickAt switches on.
        mSecondListener = new ClickListener(this, 2);
        // Replaces the all-ones start value with 0x2 and schedules a rebind, so the first
        // executeBindings attaches the listeners.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 31 is accepted. Any other id changes nothing and returns false.
        if (31 == variableId) {
            setViewModel((app.ui.viewmodel.ConfirmSignalsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.ui.viewmodel.ConfirmSignalsViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // executeBindings never tests bit 0x1, so a new model leaves the attached listeners as
            // they are.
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
            // Copying and clearing under the lock keeps any flag set during the pass for the next
            // executeBindings.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.iconView.setOnClickListener(mFirstListener);
            this.labelView.setOnClickListener(mSecondListener);
        }
    }
    // callback impls
    @Override
    public final void onClickAt(int index, android.view.View viewClicked) {
        // Index 1 belongs to iconView and index 2 to labelView. Each case reads mViewModel at
        // click time and does nothing while it is null.
        switch(index) {
            case 1: {
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                app.ui.viewmodel.ConfirmSignalsViewModel item = mViewModel;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.dismissSignal.postValue(null);
                }
                break;
            }
            case 2: {
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                app.ui.viewmodel.ConfirmSignalsViewModel item = mViewModel;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.okSignal.postValue(null);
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
