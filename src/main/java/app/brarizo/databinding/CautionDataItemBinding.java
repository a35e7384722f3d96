/*
 * Binds one caution item layout made of a root LinearLayout, a title text and an image. The mapped
 * image and title are passed up to ImageTextBinding. The binding has no expressions: invalidateAll
 * sets one dirty bit and requests a rebind, and executeBindings only clears that bit.
 * BrariZoNotesDialogBinding forwards its calls into ten of these children.
 */
package app.brarizo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.brarizo.R;

public class CautionDataItemBinding extends ImageTextBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        // Slot 0 is the root, slot 1 is the title and slot 2 is the image, for three slots in all.
        sViewsWithIds.put(R.id.imageView, 2);
    }

    @NonNull
    public final LinearLayout rootLayout;

    public long dirtyFlags = -1;

    public CautionDataItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, CautionDataItemBinding.sViewsWithIds));
    }

    // Takes the views found once by mapBindings
    private CautionDataItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, which is why onFieldChange has nothing to react to.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (TextView) bindings[1]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag. It is set so that hasPendingBindings reports true until the
            // next executeBindings.
            this.dirtyFlags = 1;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and stores nothing.
        return true;
    }
}
