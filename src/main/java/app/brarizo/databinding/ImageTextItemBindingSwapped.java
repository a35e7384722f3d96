/*
 * Binds the same views and ConfirmSignalsViewModel as ImageTextItemBinding, but creates the two
 * listeners in the other order: mFirstListener carries index 2 and mSecondListener carries index
 * 1. executeBindings crosses them back, giving iconView index 1 and labelView index 2, so an icon
 * click still posts to dismissSignal and a label click to okSignal. The constructor's
 * invalidateAll sets bit 0x2 so the first pass attaches the listeners. setViewModel only stores
 * the model, which is read at click time.
 */
package app.brarizo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import h.a.a.b.a.c.x.listeners.ClickListener;
import app.brarizo.R;

public class ImageTextItemBindingSwapped extends ImageTextItemBindingBase implements ClickListener.ClickAction {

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
     * mapBindings fills four entries: 0 is the root layout, 1 the icon, 2 the label and 3 the
     * guideline found through sViewsWithIds.
     */
    public ImageTextItemBindingSwapped(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ImageTextItemBindingSwapped(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        mFirstListener = new ClickListener(this, 2);
        // Index 1 goes to mSecondListener here, and executeBindings pairs that listener with the
        // icon.
        mSecondListener = new ClickListener(this, 1);
        // Sets bit 0x2 and schedules the first binding pass.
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
            // Stays true from construction until the first executeBindings clears the flags, and
            // again after each setViewModel.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 31 is the only variable. Any other id returns false and leaves mViewModel untouched.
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
            // The item bit alone does not re-run listener setup; onClickAt reads mViewModel per click.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that property 31 changed, then schedules a rebind.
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
            // Taking and clearing the flags under the lock keeps any change made during the pass
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // mSecondListener carries index 1, so the icon reaches the dismissSignal case. The
            // label gets mFirstListener with index 2, the okSignal case.
            this.iconView.setOnClickListener(mSecondListener);
            this.labelView.setOnClickListener(mFirstListener);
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
                app.ui.viewmodel.ConfirmSignalsViewModel item = mViewModel;



                itemJavaLangObjectNull = (item) != (null);
                // A click does nothing while mViewModel is null.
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
